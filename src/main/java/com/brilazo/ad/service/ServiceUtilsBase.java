/*
 * Declares an empty abstract class with no members here.
 */
package com.brilazo.ad.service;

public abstract class ServiceUtilsBase {
}
