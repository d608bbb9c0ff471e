// Stand-in for Bytedance AppLog's logger hook (com.bytedance.applog.ILogger), not the vendor's code.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
