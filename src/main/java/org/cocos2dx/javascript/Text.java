/*
 * Static helpers that print a string and add two numbers, or add 2.
 */
package org.cocos2dx.javascript;

public class  Text{
	public static void hello( final String text){
		System.out.println(text);
	}
	
	public static int  sum(int num1 ,int num2) {
		return num1 + num2;
	}
	
	public static int  sum(int num1) {
		return num1 + 2;
	}
	
}
