/*
 * Checked exception that carries only a message, for failures while processing a sample template
 * or sample message.
 */
package com.melmebex.sample;

/**
 * 样例模板或样例报文处理失败
 */
public class SampleException extends Exception {

    public SampleException(String message) {
        super(message);
    }
}
