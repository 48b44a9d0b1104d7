/*
 * Estimates, for each word seen capitalised in a document collection, the share of its occurrences
 * that are capitalised. main tokenises each document, splits it into sentences whose start and end
 * are token indexes, and counts each token in freqCap or freqLow. It then divides the capitalised
 * count by the combined count and passes both maps to HashMapsToFile, which leaves out stopwords.
 * main loads the static stopwordList before reading documents, and HashMapsToFile depends on it.
 */
package it.jrc.osint.extract.timelines.tools;

import it.jrc.lt.core.component.gazetteer.AbstractGazetteer;
import it.jrc.lt.core.component.sentencesplitter.AbstractSentenceItem;
import it.jrc.lt.core.component.sentencesplitter.AbstractSentenceSplitter;
import it.jrc.lt.core.component.tokenizer.AbstractTokenItem;
import it.jrc.lt.core.component.tokenizer.AbstractTokenizer;
import it.jrc.osint.extract.timelines.document.BasicDocumentInterpreter;
import it.jrc.osint.extract.timelines.document.FileSystemDocumentLoader;
import it.jrc.osint.extract.timelines.document.TextDocument;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Basic tool collecting the frequency with which single tokens are capitalized; stopwords are left out of the output.
 * 
 * 
 * 
 */
public final class capitalized_probability
{
	/**
	 * Shared with HashMapsToFile; main replaces this instance with one loaded from the stopword
	 * gazetteer file.
	 */
	static AbstractGazetteer stopwordList = AbstractGazetteer.createInstance("basicGazetteer");	

	public static void main(String args[]) throws Exception
	{
		
		
		String inputDir = args[0];
		String outputFile = args[1];

		AbstractTokenizer tokenizer = AbstractTokenizer.createInstance("basicTokenizer");
		AbstractSentenceSplitter sentenceSplitter = AbstractSentenceSplitter.createInstance("sentenceSplitter");
		sentenceSplitter.readFromFile("D:\\eclipse2018\\workspace\\TIMELINES-CORE\\system_resources\\EN\\sentence_splitter.ssb");
		// Makes the sentence items carry token positions, which the loops below use as indexes
		// into myTokens.
		sentenceSplitter.switchOnReturningTokenPositions();
				
		stopwordList = AbstractGazetteer.createInstance("basicGazetteer");
		stopwordList.readFromFile("D:\\eclipse2018\\workspace\\TIMELINES-CORE\\system_resources\\SHARED\\stopwords\\stopwords_gaz.gaz");
		
		HashMap<String, Integer> freqCap = new HashMap<String, Integer>();
		HashMap<String, Integer> freqLow = new HashMap<String, Integer>();

		
		FileSystemDocumentLoader fsDocLoader = new FileSystemDocumentLoader(BasicDocumentInterpreter.getInstance());

		Iterator<TextDocument> dIter = fsDocLoader.getDocumentIterator(inputDir);

		int count = 0;
		while (dIter.hasNext())
		{
			if(count%5000 == 0)
				System.out.println("processed: "+count);
			count++;

			TextDocument doc = dIter.next();
			String text = doc.getText();
			
			ArrayList<AbstractTokenItem> myTokens = tokenizer.tokenize(text);
			ArrayList<AbstractSentenceItem> sentenceItems = sentenceSplitter.segment(text, myTokens);
			int numSentences = sentenceItems.size();			
			
			
			for (int i = 0; i < numSentences; i++)
			{
				AbstractSentenceItem sentence = sentenceItems.get(i);
				//let's do the first token...if it is capitalized, let's add it
				AbstractTokenItem startT = myTokens.get(sentence.getStart());				
				String first = startT.getText(text);
				if(Character.isUpperCase(first.charAt(0)))
				{					
					// Keeps the first character and lowercases the rest, so "NATO" and "Nato" both
					// count under "Nato"; the loop below builds its keys the same way.
					first = first.substring(0,1)+first.substring(1).toLowerCase();					
										
					Integer f = freqCap.get(first);
					if(f == null)
						freqCap.put(first, 1);
					else
						freqCap.put(first, f + 1);
				}
				
				
				int end = sentence.getEnd();
				
				// getEnd is the index of the sentence's last token, hence the inclusive bound.
				for (int j =sentence.getStart()+1; j<= end; j++) {
					AbstractTokenItem nextToken = myTokens.get(j);

					String next = nextToken.getText(text);
					next = next.substring(0,1)+next.substring(1).toLowerCase();											
					
					boolean isCap = Character.isUpperCase(next.charAt(0));
					
					if(isCap)
					{						
						Integer f = freqCap.get(next);
						if(f == null)
							freqCap.put(next, 1);
						else
							freqCap.put(next, f + 1);
					}
					else
					{
						Integer f = freqLow.get(next);
						if(f == null)
							freqLow.put(next, 1);
						else
							freqLow.put(next, f + 1);
					}	
				}
			}
		}//while (dIter.hasNext())
		
		HashMap<String, Double> freq = new HashMap<String, Double>();
		HashMap<String, Integer> freqTotal = new HashMap<String, Integer>();
		
		Set<String> words = freqCap.keySet();
		
		for(String s: words)
		{
			int cap = freqCap.get(s);
			int total = cap;
			// freqLow holds the forms whose first character is not uppercase, so the lowercased
			// key finds the matching lowercase form. Words never seen capitalised are not in the
			// output. total is at least cap, and cap is at least 1, so the divisor is never zero.
			// For example, 3 capitalised and 1 lowercase occurrence give 3/4 = 0.75 with total 4.
			if(freqLow.containsKey(s.toLowerCase()))
			{
				total+=freqLow.get(s.toLowerCase());	
			}
			
			
			
			freq.put(s,(double) cap/(double)total);
			freqTotal.put(s,total);
		}
		if(!HashMapsToFile(outputFile, freq, freqTotal, "UTF-8"))
			throw new IOException("Could not write output file: " + outputFile);

		
	}
	
	
	/**
	 * Writes one tab-separated line per non-stopword: the word, its ratio and its total count; the
	 * stopword lookup uses the lowercased word. On an IOException it prints the error and returns
	 * false, which main turns into a thrown IOException.
	 */
	public static boolean HashMapsToFile(String fileName, HashMap<String,Double> freq, HashMap<String,Integer> freqTotal, String encoding)
	{
		try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName),encoding)))
	    {
	       Set<String> keys = freq.keySet();
	       
	       for(String s : keys)
	       {
	    	   if(stopwordList.lookUp(s.toLowerCase()) != null)
	    		   continue;
	    	   
	    	   out.write(s);
	    	   out.write("\t");
	    	   String f = Double.toString(freq.get(s));
	    	   out.write(f);
	    	   out.write("\t");
	    	   String t = Integer.toString(freqTotal.get(s));
	    	   out.write(t);
	    	   out.newLine();
	       }
	       out.close();
	       return true;
	    }
	    catch(IOException e)
	    {
	       System.err.println(e);
	       return false;
	    }
	}
	
	
	
		
}
