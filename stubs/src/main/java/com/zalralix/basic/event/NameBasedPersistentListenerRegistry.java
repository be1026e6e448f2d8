package com.zalralix.basic.event;
public class NameBasedPersistentListenerRegistry {
}
