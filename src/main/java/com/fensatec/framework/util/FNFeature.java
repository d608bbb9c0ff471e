/*
 * Holds a single asynchronous outcome, either a value or a RuntimeException. The first call to
 * resolve or throwException wins the compare-and-set on isSet, and later calls do nothing. A
 * getResult caller that arrives before completion parks its own LinkedBlockingQueue in queueList.
 * Completion drains that list under its lock and drops one token into each queue, waking every
 * waiter.
 */
package com.fensatec.framework.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FNFeature<T> {
    private T result;
    private RuntimeException throwable;
    /**
     * isSet claims the single completion; isDone is set only after the value or exception is
     * stored, so a reader that sees it true sees the outcome.
     */
    private AtomicBoolean isSet = new AtomicBoolean(false);
    private AtomicBoolean isDone = new AtomicBoolean(false);
    private byte[] resultLock = new byte[0];
    private List<BlockingQueue<Object>> queueList = Collections.synchronizedList(new ArrayList<>());

    public void resolve(T result) {
        if (this.isSet.compareAndSet(false, true)) {
            this.result = result;
            this.isDone.set(true);
            // 广播通知（非阻塞）
            synchronized (this.queueList) {
                // Waiters are removed as they are signalled, leaving the list empty after
                // completion.
                while (this.queueList.size() > 0) {
                    BlockingQueue<Object> queue = this.queueList.remove(0);
                    queue.add(1);
                }
            }
        }
    }

    public void throwException(RuntimeException ex) {
        if (this.isSet.compareAndSet(false, true)) {
            this.throwable = ex;
            this.isDone.set(true);
            // 广播通知（非阻塞）
            synchronized (this.queueList) {
                while (this.queueList.size() > 0) {
                    BlockingQueue<Object> queue = this.queueList.remove(0);
                    queue.add(1);
                }
            }
        }
    }

    /**
     * 获取异步操作的结果。
     * 如果异步操作结束，那么立刻返回结果。
     * 如果抛异常，那么直接向外抛异常；如果超时，返回当前结果。
     *
     * @param timeoutMillis 超时时间，<=0表示不做超时限制
     * @return 结果对象
     */
    public T getResult(long timeoutMillis) {
        BlockingQueue<Object> queue = null; // 等待异步函数的东西
        boolean isDone = this.isDone.get(); // 获取是否异步操作完毕
        // The first check avoids the lock on the fast path. It is repeated under the queueList
        // lock, which completion also holds while draining, so a queue added here is either
        // drained later or never needed.
        if (!isDone) {
            // 如果没结束
            synchronized (this.queueList) {
                // 防止在上面那条语句执行到这条语句的前一刻异步函数执行完毕
                // 通过双重锁检查机制，确定是不是真的没结束
                isDone = this.isDone.get();
                if (!isDone) {
                    // 真的没结束就往队列里增加一个元素，下面阻塞
                    queue = new LinkedBlockingQueue<>();
                    this.queueList.add(queue);
                }
            }
        }

        if (isDone) {
            // 如果异步操作已经执行完毕
            if (this.throwable != null) {
                // 如果发生异常，抛异常
                throw this.throwable;
            } else {
                // 否则正常返回值
                return result;
            }
        } else {
            // 否则等待通知或超时（完成时会从list里取出这个队列并放入一个元素）
            try {
                // Example: with timeoutMillis 500 and no completion, poll returns after 500 ms and
                // the method returns result, which is still null. A value of 0 or below waits
                // through take until completion.
                if (timeoutMillis > 0) {
                    queue.poll(timeoutMillis, TimeUnit.MILLISECONDS);
                } else {
                    queue.take();
                }
            } catch (InterruptedException ex) {
                // An interrupt while waiting surfaces as a RuntimeException wrapping the
                // InterruptedException.
                throw new RuntimeException(ex);
            }
            if (this.throwable != null) {
                throw this.throwable;
            } else {
                return result;
            }
        }
    }
}
