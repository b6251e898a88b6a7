/*
 * Response envelope that holds a status string and a typed payload, exposed through getters only.
 */
package com.daldenix.net;

public class JsonModel<T> {
  public static final int HTTP_OK = 1;
  private String status;
  private T data;

  public String getStatus() {
    return this.status;
  }

  public T getData() {
    return this.data;
  }
}
