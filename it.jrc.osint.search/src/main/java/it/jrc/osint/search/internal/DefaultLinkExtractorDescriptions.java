/*
 * Builds the built-in list of search-engine extractor presets: five descriptions, each obtained
 * from the search service and then filled through its setters. Each preset gets a display name, a
 * home page, a URL pattern and the jQuery selectors that locate the search box, the result links
 * and the next-page link. Only the first and fourth presets also get a Groovy script, and the rest
 * keep whatever script the service's factory gives them. The list order is the order in which the
 * presets are added.
 */
package it.jrc.osint.search.internal;

import it.jrc.osint.search.LinkExtractorDescription;

import java.util.ArrayList;
import java.util.List;

public class DefaultLinkExtractorDescriptions {

	public static List<LinkExtractorDescription> getLinkExtractorDescriptions(SearchServiceImpl ss) {
		List<LinkExtractorDescription> resultList = new ArrayList<>();
		LinkExtractorDescription led = ss.createLinkExtractorDescription();
		
		//Setup google default
		led.setName("Google");
		led.setHomePageURL("http://www.google.com");
		// URL patterns are tested against the whole page URL with String.matches, hence the
		// leading and trailing .* so that any scheme, path or query around the host part is
		// accepted.
		led.setExtractURLPattern(".*www\\.google\\..*");
		led.setNextPageJQuerySelector("a[id='pnnext']");
		// These selectors depend on the result page's current class and id names. If the engine
		// changes its markup, scraping yields no links and LinkExtractionJob reports a result-link
		// scraping failure.
		led.setResultLinkJQuerySelector("div[class='bkWMgd'] div[class='srg'] div[class='r'] a");
		led.setSearchQueryJQuerySelector("input[class='gLFyf gsfi']");
		// The script defines extractNextPageURL, extractResultURL and filterResultURL, the names
		// LinkExtractorScriptImpl invokes. Here the first two pass URLs through unchanged, and
		// filterResultURL returns true, meaning drop the link, for any URL matching either of its
		// two patterns.
		led.setExtractResultURLScript("/* Groovy script. See http://groovy-lang.org/ */\r\n"
				+ "import java.util.regex.Pattern\r\n"
				+ "\r\n"
				+ "String extractNextPageURL(String URL, int pageIndex) {\r\n"
				+ "\treturn URL;\r\n"
				+ "}\r\n"
				+ "\r\n"
				+ "String extractResultURL(String URL) {\r\n"
				+ "\treturn URL;\r\n"
				+ "}\r\n"
				+ "\r\n"
				+ "boolean filterResultURL(String URL) {\r\n"
				+ "\t//we filter out all google cache, similar and translate links\r\n"
				+ "\tdef pattern1 = ~/.*webcache\\.googleusercontent\\.com.*/\r\n"
				+ "\tdef pattern2 = ~/.*google\\.com.*/\r\n"
				+ "\treturn URL ==~ pattern1 || URL ==~ pattern2;\r\n"
				+ "}\r\n");
		resultList.add(led);
		
		//Setup google scholar default
		LinkExtractorDescription gsed = ss.createLinkExtractorDescription();
		gsed.setName("Google Scholar");
		gsed.setHomePageURL("http://scholar.google.com");
		gsed.setExtractURLPattern(".*scholar\\.google\\..*");
		gsed.setNextPageJQuerySelector("div[id='gs_n'] table tbody tr td:last a");
		gsed.setResultLinkJQuerySelector("h3[class='gs_rt'] a[href^='http']");
		gsed.setSearchQueryJQuerySelector("input[id='gs_hdr_frm_in_txt']");
		resultList.add(gsed);
		
		//Setup bing default
		LinkExtractorDescription bled = ss.createLinkExtractorDescription();
		bled.setName("Bing");
		bled.setHomePageURL("http://www.bing.com");
		bled.setExtractURLPattern(".*\\.bing\\.com.*");
		bled.setNextPageJQuerySelector("a[class*='sb_pagN']");
		bled.setResultLinkJQuerySelector("div[id='b_content'] ol li[class='b_algo'] h2 a");
		bled.setSearchQueryJQuerySelector("input[id='sb_form_q']");
		resultList.add(bled);
		
		//Setup yahoo default
		LinkExtractorDescription yled = ss.createLinkExtractorDescription();
		yled.setName("Yahoo");
		yled.setHomePageURL("http://search.yahoo.com");
		yled.setExtractURLPattern(".*search\\.yahoo\\.com.*");
		yled.setNextPageJQuerySelector("a[class='next']");
		yled.setResultLinkJQuerySelector("div[id='results'] div[id='web'] ol li div div h3 a");
		yled.setSearchQueryJQuerySelector("input[id='yschsp']");
		// For this engine the result hrefs carry the real target in an RU= parameter:
		// extractResultURL takes the text after RU= up to the next slash and URL-decodes it as
		// UTF-8, while filterResultURL returns false so every link is kept.
		String yahooScript = "/* Groovy script. See http://groovy-lang.org/ */\r\n" + 
				"import java.util.regex.Pattern\r\n" + 
				"import java.net.URLDecoder\r\n" + 
				"\r\n" + 
				"String extractNextPageURL(String URL, int pageIndex) {\r\n" + 
				"\treturn URL;\r\n" + 
				"}\r\n" + 
				"\r\n" + 
				"String extractResultURL(String URL) {\r\n" + 
				"\tdef pattern = ~/RU=(.*?)\\//\r\n" + 
				"\tdef matcher = URL =~ pattern\r\n" + 
				"\tdef encodedResult = matcher[0]\r\n" + 
				"\tdef decodedResult = URLDecoder.decode(encodedResult.get(1), \"UTF-8\");\r\n" + 
				"\treturn decodedResult;\r\n" + 
				"}\r\n" + 
				"\r\n" + 
				"boolean filterResultURL(String URL) {\r\n" + 
				"\treturn false; //accept all result links\r\n" + 
				"}\r\n";
		
		yled.setExtractResultURLScript(yahooScript);
		resultList.add(yled);
		
		LinkExtractorDescription dpled = ss.createLinkExtractorDescription();
		dpled.setName("Dogpile");
		dpled.setHomePageURL("http://www.dogpile.com");
		dpled.setExtractURLPattern(".*\\.dogpile\\..*");
		dpled.setNextPageJQuerySelector("a[class='pagination__num pagination__num--next-prev pagination__num--next']");
		dpled.setResultLinkJQuerySelector("a[class='web-bing__title']");
		dpled.setSearchQueryJQuerySelector("input[id='q']");
		dpled.setSiteAlreadyJQuery(false);
		resultList.add(dpled);
		
		return resultList;
	}
	
	
}
