package com.ralbevex.services.beans.search;

public class SearchCriteria {
}
