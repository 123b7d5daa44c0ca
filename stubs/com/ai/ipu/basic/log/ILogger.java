/* Stand-in for the maker's framework logger interface: the members this library calls. */
package com.ai.ipu.basic.log;

public interface ILogger {
    void debug(String message);

    void warn(String message);

    void error(String message);

    void error(String message, Throwable e);
}
