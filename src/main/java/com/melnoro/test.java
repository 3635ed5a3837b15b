/*
 * Declares an empty public class with no members.
 */
package com.melnoro;

public class test {
}
