/*
 * Declares a one-method callback that hands its implementer a string content result.
 */
package cn.zenvomex.littlesdk.imp.middle.common;

public interface SJNewWebResult{
    void result(String content);
}
