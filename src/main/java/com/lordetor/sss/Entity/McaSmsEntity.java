/*
 * Declares an empty public class with no fields or methods.
 */
package com.lordetor.sss.Entity;

public class McaSmsEntity {

}
