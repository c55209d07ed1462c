/*
 * Standalone entry point that only prints a fixed line to standard output.
 */
package com.wa.sdk.wa;

public class MyTest {

  public static void main(String[] args) {
    System.out.println("tester testing main function...");
  }
}
