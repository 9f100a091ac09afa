// Stand-in for the spinner-drawable library's other spinner: the same plain drawable.
package com.b.a.a.a.c;

public class b_2 extends a_2 {
}
