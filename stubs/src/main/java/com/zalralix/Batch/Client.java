package com.zalralix.Batch;
public class Client {
}
