package com.torsalia.common.util;

public interface Transform<I, O> {
    public O transform(I input);
}
