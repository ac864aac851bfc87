/*
 * Query body mode: HttpEngine encrypts only for AES and otherwise posts plain form data.
 */
package com.netease.hearttouch.hthttpdns.model;

public enum EncryptType {
    NONE, AES
}
