/*
 * Single-method callback that receives one value when an operation finishes.
 */
package com.syrira.askmd.managers;

public interface Action<T> {
  void callback(T value);
}
