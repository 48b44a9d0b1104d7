/*
 * Runs a brics automaton built from an email pattern against sample addresses and prints whether
 * each whole string matches, asserting nothing.
 */
package test.osint.extract;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.RegExp;

import org.junit.Test;

public class TestEmailRegex {

	/**
	 * The @ is escaped because in brics syntax an unescaped @ stands for any string.
	 */
	private static final String EMAIL_PATTERN_BRICS =
			"[a-zA-Z0-9._%+-]+\\@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}";
	
	@Test
	public void testMatchDates() {

		String validEmails[] = {
			"jdoe@mail.example",
			"john.doe@agency.example",
			"john-doe@mail.example"
		};
		
		String invalidEmails[] = {
				"*das@gmail.com",
				".email@example.com",
				"Abc.example.com",
				"@gmail.com",
				"email@domain@domain.com",
				"email..email@domain.com"
		};
		
		RegExp r = new RegExp(EMAIL_PATTERN_BRICS);
		// Converting once lets both loops reuse the same automaton.
		Automaton a = r.toAutomaton();
		
		System.out.println("Valid addresses:");
		for (int i = 0; i < validEmails.length; ++i) {
			System.out.println(validEmails[i] + " is matched: " + a.run(validEmails[i]));
		}

		System.out.println("\nInvalid addresses:");
		for (int i = 0; i < invalidEmails.length; ++i) {
			System.out.println(invalidEmails[i] + " is matched: " + a.run(invalidEmails[i]));
		}
	}
}
