/*
 * Checks how TypeConversionUtil.getIntValuesCSV turns a comma-separated string into an int array,
 * passing 0 as the second argument.
 */
package test.util.config;

import it.jrc.osint.util.config.TypeConversionUtil;
import it.jrc.osint.util.test.TestUtil;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;

public class TestTypeConversionUtil {

	@Before
	public void setup(){
        TestUtil.setupLogging();	
	}
	
	@Test
	public void getIntValuesCSV(){
		
		String testValue1 = "";
		// An empty string must give an empty array, not one element holding 0.
		int[] resultArray1 = TypeConversionUtil.getIntValuesCSV(testValue1, 0);
		Assert.assertEquals(0,resultArray1.length);
		
		String testValue2 = "100,200";
		int[] resultArray2 = TypeConversionUtil.getIntValuesCSV(testValue2, 0);
		Assert.assertEquals(2,resultArray2.length);
		Assert.assertEquals(100,resultArray2[0]);
		Assert.assertEquals(200,resultArray2[1]);
		
		String testValue3 = "100,200,300";
		int[] resultArray3 = TypeConversionUtil.getIntValuesCSV(testValue3, 0);
		Assert.assertEquals(3,resultArray3.length);
		Assert.assertEquals(100,resultArray3[0]);
		
		String testValue4 = "100,asd,200";
		// The unparseable "asd" keeps its slot instead of being dropped: "100,asd,200" gives
		// length 3 with 0 at index 1, the same value passed as the second argument.
		int[] resultArray4 = TypeConversionUtil.getIntValuesCSV(testValue4, 0);
		Assert.assertEquals(3,resultArray4.length);
		Assert.assertEquals(100,resultArray4[0]);
		Assert.assertEquals(0,resultArray4[1]);
		
	}	
}
