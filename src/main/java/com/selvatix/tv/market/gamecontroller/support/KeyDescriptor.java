/*
 * Describes one key for display and remapping: its code, names, and flags for visibility, motion
 * input, handling and replacement. It also links to another descriptor, so descriptors can form a
 * chain. equals and hashCode use keyCode alone, so descriptors with the same code count as the
 * same entry in sets and maps.
 */
package com.selvatix.tv.market.gamecontroller.support;

import java.io.Serializable;

public class KeyDescriptor implements Serializable {

    /**
     * Fixed, so serialized data stays readable after compatible field changes. Because next is
     * itself a KeyDescriptor, serializing one descriptor also writes the whole chain after it.
     */
    private static final long serialVersionUID = -7487987591211047304L;
    /*keycode_xxx code 数值*/
    private int keyCode;
    /*key name*/
    private String keyName;
    /*操作 帮助*/
    private String operationName;
    /*是否展示*/
    private boolean shown;
    /*是否为motion事件*/
    private boolean motion;
    /*底层硬件扫描码*/
    private int scanCode;

    private int remoteCode;
    /**
     * 是否被处理
     */
    private boolean processed;
    /**
     * 是否是被替代的键位
     */
    private boolean replaceSource;
    /**
     * 下一个键位
     */
    private KeyDescriptor next;

    public boolean isReplaceSource() {
        return replaceSource;
    }

    public void setReplaceSource(boolean replaceSource) {
        this.replaceSource = replaceSource;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    /**
     * Null at the end of a chain, the field default when setNext was never called.
     */
    public KeyDescriptor getNext() {
        return next;
    }

    public void setNext(KeyDescriptor next) {
        this.next = next;
    }

    public int getRemoteCode() {
        return remoteCode;
    }

    public void setRemoteCode(int remoteCode) {
        this.remoteCode = remoteCode;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public boolean isMotion() {
        return motion;
    }

    public void setMotion(boolean motion) {
        this.motion = motion;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public int getScanCode() {
        return scanCode;
    }

    public void setScanCode(int scanCode) {
        this.scanCode = scanCode;
    }

    /**
     * Only keyCode feeds the hash, matching equals: keyCode 96 gives 31 * 1 + 96 = 127, whatever
     * the name or flags.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + keyCode;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, not instanceof, so a subclass instance never equals a
        // KeyDescriptor, even with the same keyCode.
        if (getClass() != obj.getClass())
            return false;
        KeyDescriptor other = (KeyDescriptor) obj;
        if (keyCode != other.keyCode)
            return false;
        return true;
    }
}
