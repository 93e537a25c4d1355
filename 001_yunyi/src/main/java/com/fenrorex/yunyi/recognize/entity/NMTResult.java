package com.fenrorex.yunyi.recognize.entity;

/**
 * mt翻译结果 of a recognition reply; nothing reads its content yet.
 */
public class NMTResult {
}
