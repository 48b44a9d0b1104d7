/*
 * Extracts the text between the first and last double quote of a term; main runs it on a sample
 * ad-client line.
 */
package test.osint.extract;

public class TestAffiliateId {

	private String term;
	private String name;

	public static void main(String[] args) {
		TestAffiliateId tai1 = new TestAffiliateId("google_ad_client = \"pub-1234567\";");
		if (tai1.validate())
			System.out.println(tai1.nameOutput());
		else
			System.out.println("Validation failed");
	}

	public TestAffiliateId(String term) {
		this.term=term;
	}

	public boolean validate() {
		if( this.term == null || "".equals(this.term)) return false;	
		int startIdx = term.indexOf("\"");
		int endIdx = term.lastIndexOf("\"");
		if (startIdx < 0 || endIdx <= startIdx) return false;
		// For the sample in main, the two quotes enclose pub-1234567, which becomes the name.
		// nameOutput returns null until this succeeds.
		name = term.substring(startIdx+1, endIdx);
		return true;
	}

	public String nameOutput() {
		return this.name;
	}
}
