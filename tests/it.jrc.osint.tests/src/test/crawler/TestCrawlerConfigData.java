package test.crawler;

public class TestCrawlerConfigData {	
	public void testLoadData() {
		
	}

}
