/*
 * Creates threads named name-1, name-2 and so on, counting per factory instance, in a chosen
 * thread group.
 */
package com.qq.fzlog.base;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class FZLogThreadFactory implements ThreadFactory {

    private String groupName;
    private String name;
    private ThreadGroup threadGroup;


    private final AtomicInteger threadNumber = new AtomicInteger(1);

    public FZLogThreadFactory(String groupName, String name) {
        this.groupName = groupName;
        this.name = name;
        this.threadGroup = new ThreadGroup(groupName);
    }

    public FZLogThreadFactory(ThreadGroup group) {
        this.groupName = group.getName();
        this.name = group.getName();
        this.threadGroup = group;
    }

    /**
     * Takes the calling thread's group at construction time, and groupName stays unset.
     */
    public FZLogThreadFactory(String name) {
        this.name = name;
        this.threadGroup = Thread.currentThread().getThreadGroup();
    }

    @Override
    public Thread newThread(Runnable r) {
        // getAndIncrement keeps numbers unique under concurrent creation. With the name
        // remote-log-task, the first thread is remote-log-task-1.
        return new Thread(threadGroup, r, name + "-" + threadNumber.getAndIncrement());
    }
}
