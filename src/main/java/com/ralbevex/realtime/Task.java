package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.ResourceGroup;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Interface to wrap a resource save. Separating the "work" from the mechanics of save/dependency resolution.
 * 
 * 
 */
interface Task extends Callable<TaskStatus> {

    String getIdentifier();

    List<ResourceGroup> getResources();

    TaskStatus getCurrentStatus();

}
