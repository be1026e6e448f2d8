package com.ralbevex.services.beans.response;

public class MessageCollectors {
}
