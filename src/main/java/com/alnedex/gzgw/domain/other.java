/*
 * Declares an empty public class with no fields or methods.
 */
package com.alnedex.gzgw.domain;

public class other {
	
}
