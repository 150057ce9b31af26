/*
 * A command body: a command name, with text left null until it is set.
 */
package com.bytedance.cloudplay.bytemsgsdk.api;

public class ByteCmd {
    public String cmd;
    public String text;

    public ByteCmd(String cmd) {
        this.cmd = cmd;
    }
}
