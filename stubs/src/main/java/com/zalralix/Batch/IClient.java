package com.zalralix.Batch;
public interface IClient {
}
