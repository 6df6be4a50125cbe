/*
 * Builds an id from the current local time as a 14-digit yyyyMMddHHmmss stamp plus four random
 * decimal digits, 18 characters in all.
 */
package com.dalvitor.jlssc.offical;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class UtilTool {
	public static String getRandomUUID(){
		Date dateNow = new Date();  
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");  
		String dateNowStr = dateFormat.format(dateNow);  
		StringBuffer sb = new StringBuffer(dateNowStr);   
		
		Random rd = new Random();   
		String n = "";   
		
		// append four random digits ('0'..'9') to the timestamp
		do {  
            // Each pass appends one digit, so the loop runs four times; a remainder of 7 plus 48
            // gives code 55, the character '7'.
            int rdGet = Math.abs(rd.nextInt()) % 10 + 48;  
            
            n += (char) rdGet;  
        } while (n.length() < 4);  
        sb.append(n);  
        
		return sb.toString();
	}
	
}
