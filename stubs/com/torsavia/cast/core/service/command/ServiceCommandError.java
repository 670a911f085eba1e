// Stand-in for the cast library's command error: why a device refused a command or a connection.
package com.torsavia.cast.core.service.command;

public class ServiceCommandError extends Exception {
    public ServiceCommandError(String message) {
        super(message);
    }
}
