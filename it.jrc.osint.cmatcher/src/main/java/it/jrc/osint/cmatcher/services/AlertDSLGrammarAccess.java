/*
 * Gives typed, name-based access to the rules and rule elements of the AlertDSL grammar, so other
 * Xtext services can refer to them without searching the grammar model themselves. The constructor
 * first resolves the AlertDSL Grammar from the injected GrammarProvider. It then builds one
 * element finder per parser rule. Each finder, when created, looks its rule up by name and caches
 * the nested groups, keywords, assignments and rule calls by their positions. The outer getXAccess
 * and getXRule methods hand out these cached finders and rules, while shared terminals such as
 * INT, STRING and WS are delegated to the injected TerminalsGrammarAccess.
 */
package it.jrc.osint.cmatcher.services;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import org.eclipse.xtext.Assignment;
import org.eclipse.xtext.Grammar;
import org.eclipse.xtext.GrammarUtil;
import org.eclipse.xtext.Group;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.ParserRule;
import org.eclipse.xtext.RuleCall;
import org.eclipse.xtext.TerminalRule;
import org.eclipse.xtext.common.services.TerminalsGrammarAccess;
import org.eclipse.xtext.service.AbstractElementFinder;
import org.eclipse.xtext.service.GrammarProvider;

/**
 * Guice keeps one instance per injector, so every service sharing that injector sees the same
 * cached finders; all fields are final and set once in the constructor.
 */
@Singleton
public class AlertDSLGrammarAccess extends AbstractElementFinder.AbstractGrammarElementFinder {
	
	
	
	/**
	 * Finder for the top-level rule; because the rule body is a single starred assignment, an
	 * empty document is a valid Model whose alerts list stays empty.
	 */
	public class ModelElements extends AbstractElementFinder.AbstractParserRuleElementFinder {
		/**
		 * Field initializers run when the finder is constructed and call the enclosing instance's
		 * getGrammar(), so the outer grammar field must already be assigned; the rule name must
		 * match the grammar exactly, since every following field indexes into this rule's
		 * contents.
		 */
		private final ParserRule rule = (ParserRule) GrammarUtil.findRuleForName(getGrammar(), "Model");
		/**
		 * Index 1 of a rule's contents is taken as the rule body here and in every finder below;
		 * for Model the body is the assignment itself, not a group, because it has only one
		 * element.
		 */
		private final Assignment cAlertsAssignment = (Assignment)rule.eContents().get(1);
		/**
		 * An assignment's only child is the call it assigns from, hence index 0.
		 */
		private final RuleCall cAlertsAlertParserRuleCall_0 = (RuleCall)cAlertsAssignment.eContents().get(0);
		
		//Model:
		//	alerts+=Alert*;
		@Override public ParserRule getRule() { return rule; }

		//alerts+=Alert*
		public Assignment getAlertsAssignment() { return cAlertsAssignment; }

		//Alert
		public RuleCall getAlertsAlertParserRuleCall_0() { return cAlertsAlertParserRuleCall_0; }
	}

	/**
	 * Finder for one alert block; its fields follow the five children of the body group in order,
	 * 0 through 4, so the numeric suffix in each name equals the child index.
	 */
	public class AlertElements extends AbstractElementFinder.AbstractParserRuleElementFinder {
		private final ParserRule rule = (ParserRule) GrammarUtil.findRuleForName(getGrammar(), "Alert");
		/**
		 * Each cast assumes the grammar keeps this exact shape; adding, removing or reordering an
		 * element in the Alert rule shifts the indexes, so the casts either fail when the finder
		 * is built or silently point at the wrong element.
		 */
		private final Group cGroup = (Group)rule.eContents().get(1);
		private final Keyword cDefineAlertKeyword_0 = (Keyword)cGroup.eContents().get(0);
		private final Assignment cIdAssignment_1 = (Assignment)cGroup.eContents().get(1);
		/**
		 * The id is read through this grammar's PATTERN_KEYWORD terminal, the same terminal that
		 * supplies pattern names inside the sections.
		 */
		private final RuleCall cIdPATTERN_KEYWORDTerminalRuleCall_1_0 = (RuleCall)cIdAssignment_1.eContents().get(0);
		private final Assignment cPatternSectionAssignment_2 = (Assignment)cGroup.eContents().get(2);
		private final RuleCall cPatternSectionPatternSectionParserRuleCall_2_0 = (RuleCall)cPatternSectionAssignment_2.eContents().get(0);
		private final Assignment cCombinationSectionAssignment_3 = (Assignment)cGroup.eContents().get(3);
		private final RuleCall cCombinationSectionCombinationSectionParserRuleCall_3_0 = (RuleCall)cCombinationSectionAssignment_3.eContents().get(0);
		private final Keyword cEndAlertKeyword_4 = (Keyword)cGroup.eContents().get(4);
		
		//Alert:
		//	"DefineAlert" id=PATTERN_KEYWORD patternSection=PatternSection combinationSection=CombinationSection
		//	"EndAlert";
		@Override public ParserRule getRule() { return rule; }

		//"DefineAlert" id=PATTERN_KEYWORD patternSection=PatternSection combinationSection=CombinationSection
		//"EndAlert"
		public Group getGroup() { return cGroup; }

		//"DefineAlert"
		public Keyword getDefineAlertKeyword_0() { return cDefineAlertKeyword_0; }

		//id=PATTERN_KEYWORD
		public Assignment getIdAssignment_1() { return cIdAssignment_1; }

		//PATTERN_KEYWORD
		public RuleCall getIdPATTERN_KEYWORDTerminalRuleCall_1_0() { return cIdPATTERN_KEYWORDTerminalRuleCall_1_0; }

		//patternSection=PatternSection
		public Assignment getPatternSectionAssignment_2() { return cPatternSectionAssignment_2; }

		//PatternSection
		public RuleCall getPatternSectionPatternSectionParserRuleCall_2_0() { return cPatternSectionPatternSectionParserRuleCall_2_0; }

		//combinationSection=CombinationSection
		public Assignment getCombinationSectionAssignment_3() { return cCombinationSectionAssignment_3; }

		//CombinationSection
		public RuleCall getCombinationSectionCombinationSectionParserRuleCall_3_0() { return cCombinationSectionCombinationSectionParserRuleCall_3_0; }

		//"EndAlert"
		public Keyword getEndAlertKeyword_4() { return cEndAlertKeyword_4; }
	}

	/**
	 * Finder for the pattern list of an alert. The body group has five children: the optional
	 * threshold group at 0, the opening keyword at 1, the first pattern at 2, the repeated comma
	 * group at 3 and the closing keyword at 4. For a list of three PatternWeightType entries, the
	 * first is assigned through getPatternsAssignment_2 and the other two through
	 * getPatternsAssignment_3_1, all appending to the same patterns list.
	 */
	public class PatternSectionElements extends AbstractElementFinder.AbstractParserRuleElementFinder {
		private final ParserRule rule = (ParserRule) GrammarUtil.findRuleForName(getGrammar(), "PatternSection");
		private final Group cGroup = (Group)rule.eContents().get(1);
		/**
		 * The threshold sits in its own nested group because the keyword and its INT are optional
		 * together; when the group is absent the threshold feature is not set.
		 */
		private final Group cGroup_0 = (Group)cGroup.eContents().get(0);
		private final Keyword cWordsThresholdKeyword_0_0 = (Keyword)cGroup_0.eContents().get(0);
		private final Assignment cThresholdAssignment_0_1 = (Assignment)cGroup_0.eContents().get(1);
		private final RuleCall cThresholdINTTerminalRuleCall_0_1_0 = (RuleCall)cThresholdAssignment_0_1.eContents().get(0);
		private final Keyword cDefinePatternsKeyword_1 = (Keyword)cGroup.eContents().get(1);
		private final Assignment cPatternsAssignment_2 = (Assignment)cGroup.eContents().get(2);
		private final RuleCall cPatternsPatternWeightTypeParserRuleCall_2_0 = (RuleCall)cPatternsAssignment_2.eContents().get(0);
		/**
		 * Indexes inside a nested group restart at 0, which is why the comma is _3_0 and the
		 * repeated assignment is _3_1.
		 */
		private final Group cGroup_3 = (Group)cGroup.eContents().get(3);
		private final Keyword cCommaKeyword_3_0 = (Keyword)cGroup_3.eContents().get(0);
		private final Assignment cPatternsAssignment_3_1 = (Assignment)cGroup_3.eContents().get(1);
		private final RuleCall cPatternsPatternWeightTypeParserRuleCall_3_1_0 = (RuleCall)cPatternsAssignment_3_1.eContents().get(0);
		private final Keyword cEndPatternsKeyword_4 = (Keyword)cGroup.eContents().get(4);
		
		//PatternSection:
		//	("WordsThreshold" threshold=INT)?
		//	"DefinePatterns" patterns+=PatternWeightType ("," patterns+=PatternWeightType)* "EndPatterns";
		@Override public ParserRule getRule() { return rule; }

		//("WordsThreshold" threshold=INT)?
		//"DefinePatterns" patterns+=PatternWeightType ("," patterns+=PatternWeightType)* "EndPatterns"
		public Group getGroup() { return cGroup; }

		//("WordsThreshold" threshold=INT)?
		public Group getGroup_0() { return cGroup_0; }

		//"WordsThreshold"
		public Keyword getWordsThresholdKeyword_0_0() { return cWordsThresholdKeyword_0_0; }

		//threshold=INT
		public Assignment getThresholdAssignment_0_1() { return cThresholdAssignment_0_1; }

		//INT
		public RuleCall getThresholdINTTerminalRuleCall_0_1_0() { return cThresholdINTTerminalRuleCall_0_1_0; }

		//"DefinePatterns"
		public Keyword getDefinePatternsKeyword_1() { return cDefinePatternsKeyword_1; }

		//patterns+=PatternWeightType
		public Assignment getPatternsAssignment_2() { return cPatternsAssignment_2; }

		//PatternWeightType
		public RuleCall getPatternsPatternWeightTypeParserRuleCall_2_0() { return cPatternsPatternWeightTypeParserRuleCall_2_0; }

		//("," patterns+=PatternWeightType)*
		public Group getGroup_3() { return cGroup_3; }

		//","
		public Keyword getCommaKeyword_3_0() { return cCommaKeyword_3_0; }

		//patterns+=PatternWeightType
		public Assignment getPatternsAssignment_3_1() { return cPatternsAssignment_3_1; }

		//PatternWeightType
		public RuleCall getPatternsPatternWeightTypeParserRuleCall_3_1_0() { return cPatternsPatternWeightTypeParserRuleCall_3_1_0; }

		//"EndPatterns"
		public Keyword getEndPatternsKeyword_4() { return cEndPatternsKeyword_4; }
	}

	/**
	 * Finder for a single weighted pattern: a PATTERN_KEYWORD followed by a Weight, both stored as
	 * features of one object.
	 */
	public class PatternWeightTypeElements extends AbstractElementFinder.AbstractParserRuleElementFinder {
		private final ParserRule rule = (ParserRule) GrammarUtil.findRuleForName(getGrammar(), "PatternWeightType");
		private final Group cGroup = (Group)rule.eContents().get(1);
		private final Assignment cPatternAssignment_0 = (Assignment)cGroup.eContents().get(0);
		private final RuleCall cPatternPATTERN_KEYWORDTerminalRuleCall_0_0 = (RuleCall)cPatternAssignment_0.eContents().get(0);
		private final Assignment cWeightAssignment_1 = (Assignment)cGroup.eContents().get(1);
		private final RuleCall cWeightWeightParserRuleCall_1_0 = (RuleCall)cWeightAssignment_1.eContents().get(0);
		
		//PatternWeightType:
		//	pattern=PATTERN_KEYWORD weight=Weight;
		@Override public ParserRule getRule() { return rule; }

		//pattern=PATTERN_KEYWORD weight=Weight
		public Group getGroup() { return cGroup; }

		//pattern=PATTERN_KEYWORD
		public Assignment getPatternAssignment_0() { return cPatternAssignment_0; }

		//PATTERN_KEYWORD
		public RuleCall getPatternPATTERN_KEYWORDTerminalRuleCall_0_0() { return cPatternPATTERN_KEYWORDTerminalRuleCall_0_0; }

		//weight=Weight
		public Assignment getWeightAssignment_1() { return cWeightAssignment_1; }

		//Weight
		public RuleCall getWeightWeightParserRuleCall_1_0() { return cWeightWeightParserRuleCall_1_0; }
	}

	/**
	 * Finder for a signed integer; the rule holds a keyword and a rule call but no assignment, so
	 * the weight feature of PatternWeightType is filled from what this rule matches. For -5 the
	 * optional minus keyword matches and then INT matches 5; for 5 alone only the INT call is
	 * used.
	 */
	public class WeightElements extends AbstractElementFinder.AbstractParserRuleElementFinder {
		private final ParserRule rule = (ParserRule) GrammarUtil.findRuleForName(getGrammar(), "Weight");
		private final Group cGroup = (Group)rule.eContents().get(1);
		/**
		 * Cast as Keyword even though it is optional; optionality is a cardinality on the element,
		 * not a different element type.
		 */
		private final Keyword cHyphenMinusKeyword_0 = (Keyword)cGroup.eContents().get(0);
		private final RuleCall cINTTerminalRuleCall_1 = (RuleCall)cGroup.eContents().get(1);
		
		//Weight:
		//	"-"? INT;
		@Override public ParserRule getRule() { return rule; }

		//"-"? INT
		public Group getGroup() { return cGroup; }

		//"-"?
		public Keyword getHyphenMinusKeyword_0() { return cHyphenMinusKeyword_0; }

		//INT
		public RuleCall getINTTerminalRuleCall_1() { return cINTTerminalRuleCall_1; }
	}

	/**
	 * Finder for the block that wraps exactly one CombinationType between its opening and closing
	 * keywords.
	 */
	public class CombinationSectionElements extends AbstractElementFinder.AbstractParserRuleElementFinder {
		private final ParserRule rule = (ParserRule) GrammarUtil.findRuleForName(getGrammar(), "CombinationSection");
		private final Group cGroup = (Group)rule.eContents().get(1);
		private final Keyword cDefineCombinationKeyword_0 = (Keyword)cGroup.eContents().get(0);
		private final Assignment cCombinationAssignment_1 = (Assignment)cGroup.eContents().get(1);
		private final RuleCall cCombinationCombinationTypeParserRuleCall_1_0 = (RuleCall)cCombinationAssignment_1.eContents().get(0);
		private final Keyword cEndCombinationKeyword_2 = (Keyword)cGroup.eContents().get(2);
		
		//CombinationSection:
		//	"DefineCombination" combination=CombinationType "EndCombination";
		@Override public ParserRule getRule() { return rule; }

		//"DefineCombination" combination=CombinationType "EndCombination"
		public Group getGroup() { return cGroup; }

		//"DefineCombination"
		public Keyword getDefineCombinationKeyword_0() { return cDefineCombinationKeyword_0; }

		//combination=CombinationType
		public Assignment getCombinationAssignment_1() { return cCombinationAssignment_1; }

		//CombinationType
		public RuleCall getCombinationCombinationTypeParserRuleCall_1_0() { return cCombinationCombinationTypeParserRuleCall_1_0; }

		//"EndCombination"
		public Keyword getEndCombinationKeyword_2() { return cEndCombinationKeyword_2; }
	}

	/**
	 * Finder for the combination logic. Every part of its body is optional, so DefineCombination
	 * directly followed by EndCombination is accepted, leaving proximity unset, ors empty and not
	 * unset. The parts must appear in the order proximity, any number of OrType blocks, then at
	 * most one NotType block.
	 */
	public class CombinationTypeElements extends AbstractElementFinder.AbstractParserRuleElementFinder {
		private final ParserRule rule = (ParserRule) GrammarUtil.findRuleForName(getGrammar(), "CombinationType");
		private final Group cGroup = (Group)rule.eContents().get(1);
		private final Group cGroup_0 = (Group)cGroup.eContents().get(0);
		private final Keyword cProximityKeyword_0_0 = (Keyword)cGroup_0.eContents().get(0);
		private final Assignment cProximityAssignment_0_1 = (Assignment)cGroup_0.eContents().get(1);
		private final RuleCall cProximityINTTerminalRuleCall_0_1_0 = (RuleCall)cProximityAssignment_0_1.eContents().get(0);
		/**
		 * ors uses += and may repeat, so each OrType block is appended to the list; not uses = and
		 * can appear at most once.
		 */
		private final Assignment cOrsAssignment_1 = (Assignment)cGroup.eContents().get(1);
		private final RuleCall cOrsOrTypeParserRuleCall_1_0 = (RuleCall)cOrsAssignment_1.eContents().get(0);
		private final Assignment cNotAssignment_2 = (Assignment)cGroup.eContents().get(2);
		private final RuleCall cNotNotTypeParserRuleCall_2_0 = (RuleCall)cNotAssignment_2.eContents().get(0);
		
		//CombinationType:
		//	("Proximity" proximity=INT)? ors+=OrType* not=NotType?;
		@Override public ParserRule getRule() { return rule; }

		//("Proximity" proximity=INT)? ors+=OrType* not=NotType?
		public Group getGroup() { return cGroup; }

		//("Proximity" proximity=INT)?
		public Group getGroup_0() { return cGroup_0; }

		//"Proximity"
		public Keyword getProximityKeyword_0_0() { return cProximityKeyword_0_0; }

		//proximity=INT
		public Assignment getProximityAssignment_0_1() { return cProximityAssignment_0_1; }

		//INT
		public RuleCall getProximityINTTerminalRuleCall_0_1_0() { return cProximityINTTerminalRuleCall_0_1_0; }

		//ors+=OrType*
		public Assignment getOrsAssignment_1() { return cOrsAssignment_1; }

		//OrType
		public RuleCall getOrsOrTypeParserRuleCall_1_0() { return cOrsOrTypeParserRuleCall_1_0; }

		//not=NotType?
		public Assignment getNotAssignment_2() { return cNotAssignment_2; }

		//NotType
		public RuleCall getNotNotTypeParserRuleCall_2_0() { return cNotNotTypeParserRuleCall_2_0; }
	}

	/**
	 * Finder for an OR block of bare pattern names with no weights. At least one PATTERN_KEYWORD
	 * is required after BeginOr, and each further one needs a leading comma. Two names fill
	 * patterns with two entries, the first via getPatternsAssignment_1 and the second via
	 * getPatternsAssignment_2_1.
	 */
	public class OrTypeElements extends AbstractElementFinder.AbstractParserRuleElementFinder {
		private final ParserRule rule = (ParserRule) GrammarUtil.findRuleForName(getGrammar(), "OrType");
		private final Group cGroup = (Group)rule.eContents().get(1);
		private final Keyword cBeginOrKeyword_0 = (Keyword)cGroup.eContents().get(0);
		private final Assignment cPatternsAssignment_1 = (Assignment)cGroup.eContents().get(1);
		private final RuleCall cPatternsPATTERN_KEYWORDTerminalRuleCall_1_0 = (RuleCall)cPatternsAssignment_1.eContents().get(0);
		private final Group cGroup_2 = (Group)cGroup.eContents().get(2);
		private final Keyword cCommaKeyword_2_0 = (Keyword)cGroup_2.eContents().get(0);
		private final Assignment cPatternsAssignment_2_1 = (Assignment)cGroup_2.eContents().get(1);
		private final RuleCall cPatternsPATTERN_KEYWORDTerminalRuleCall_2_1_0 = (RuleCall)cPatternsAssignment_2_1.eContents().get(0);
		private final Keyword cEndOrKeyword_3 = (Keyword)cGroup.eContents().get(3);
		
		//OrType:
		//	"BeginOr" patterns+=PATTERN_KEYWORD ("," patterns+=PATTERN_KEYWORD)* "EndOr";
		@Override public ParserRule getRule() { return rule; }

		//"BeginOr" patterns+=PATTERN_KEYWORD ("," patterns+=PATTERN_KEYWORD)* "EndOr"
		public Group getGroup() { return cGroup; }

		//"BeginOr"
		public Keyword getBeginOrKeyword_0() { return cBeginOrKeyword_0; }

		//patterns+=PATTERN_KEYWORD
		public Assignment getPatternsAssignment_1() { return cPatternsAssignment_1; }

		//PATTERN_KEYWORD
		public RuleCall getPatternsPATTERN_KEYWORDTerminalRuleCall_1_0() { return cPatternsPATTERN_KEYWORDTerminalRuleCall_1_0; }

		//("," patterns+=PATTERN_KEYWORD)*
		public Group getGroup_2() { return cGroup_2; }

		//","
		public Keyword getCommaKeyword_2_0() { return cCommaKeyword_2_0; }

		//patterns+=PATTERN_KEYWORD
		public Assignment getPatternsAssignment_2_1() { return cPatternsAssignment_2_1; }

		//PATTERN_KEYWORD
		public RuleCall getPatternsPATTERN_KEYWORDTerminalRuleCall_2_1_0() { return cPatternsPATTERN_KEYWORDTerminalRuleCall_2_1_0; }

		//"EndOr"
		public Keyword getEndOrKeyword_3() { return cEndOrKeyword_3; }
	}

	/**
	 * Same structure and indexes as the OR finder, differing only in the BeginNot and EndNot
	 * keywords that delimit the list.
	 */
	public class NotTypeElements extends AbstractElementFinder.AbstractParserRuleElementFinder {
		private final ParserRule rule = (ParserRule) GrammarUtil.findRuleForName(getGrammar(), "NotType");
		private final Group cGroup = (Group)rule.eContents().get(1);
		private final Keyword cBeginNotKeyword_0 = (Keyword)cGroup.eContents().get(0);
		private final Assignment cPatternsAssignment_1 = (Assignment)cGroup.eContents().get(1);
		private final RuleCall cPatternsPATTERN_KEYWORDTerminalRuleCall_1_0 = (RuleCall)cPatternsAssignment_1.eContents().get(0);
		private final Group cGroup_2 = (Group)cGroup.eContents().get(2);
		private final Keyword cCommaKeyword_2_0 = (Keyword)cGroup_2.eContents().get(0);
		private final Assignment cPatternsAssignment_2_1 = (Assignment)cGroup_2.eContents().get(1);
		private final RuleCall cPatternsPATTERN_KEYWORDTerminalRuleCall_2_1_0 = (RuleCall)cPatternsAssignment_2_1.eContents().get(0);
		private final Keyword cEndNotKeyword_3 = (Keyword)cGroup.eContents().get(3);
		
		//NotType:
		//	"BeginNot" patterns+=PATTERN_KEYWORD ("," patterns+=PATTERN_KEYWORD)* "EndNot";
		@Override public ParserRule getRule() { return rule; }

		//"BeginNot" patterns+=PATTERN_KEYWORD ("," patterns+=PATTERN_KEYWORD)* "EndNot"
		public Group getGroup() { return cGroup; }

		//"BeginNot"
		public Keyword getBeginNotKeyword_0() { return cBeginNotKeyword_0; }

		//patterns+=PATTERN_KEYWORD
		public Assignment getPatternsAssignment_1() { return cPatternsAssignment_1; }

		//PATTERN_KEYWORD
		public RuleCall getPatternsPATTERN_KEYWORDTerminalRuleCall_1_0() { return cPatternsPATTERN_KEYWORDTerminalRuleCall_1_0; }

		//("," patterns+=PATTERN_KEYWORD)*
		public Group getGroup_2() { return cGroup_2; }

		//","
		public Keyword getCommaKeyword_2_0() { return cCommaKeyword_2_0; }

		//patterns+=PATTERN_KEYWORD
		public Assignment getPatternsAssignment_2_1() { return cPatternsAssignment_2_1; }

		//PATTERN_KEYWORD
		public RuleCall getPatternsPATTERN_KEYWORDTerminalRuleCall_2_1_0() { return cPatternsPATTERN_KEYWORDTerminalRuleCall_2_1_0; }

		//"EndNot"
		public Keyword getEndNotKeyword_3() { return cEndNotKeyword_3; }
	}

	/**
	 * One finder per parser rule, created once by the constructor and returned unchanged by the
	 * matching accessor.
	 */
	private final ModelElements pModel;
	private final AlertElements pAlert;
	private final PatternSectionElements pPatternSection;
	private final PatternWeightTypeElements pPatternWeightType;
	private final WeightElements pWeight;
	private final CombinationSectionElements pCombinationSection;
	private final CombinationTypeElements pCombinationType;
	private final OrTypeElements pOrType;
	private final NotTypeElements pNotType;
	/**
	 * The only terminal looked up in this grammar itself; the remaining terminals come from
	 * gaTerminals.
	 */
	private final TerminalRule tPATTERN_KEYWORD;
	
	/**
	 * Stays null if internalFindGrammar finds no AlertDSL grammar in the chain.
	 */
	private final Grammar grammar;

	private final TerminalsGrammarAccess gaTerminals;

	@Inject
	public AlertDSLGrammarAccess(GrammarProvider grammarProvider,
		TerminalsGrammarAccess gaTerminals) {
		// Must run before any finder is created, because each finder's field initializers call
		// getGrammar() to locate their rule.
		this.grammar = internalFindGrammar(grammarProvider);
		this.gaTerminals = gaTerminals;
		// The finders are inner classes, so each needs this enclosing instance; creating them here
		// means all lookups and casts happen once, at injection time, rather than on first use.
		this.pModel = new ModelElements();
		this.pAlert = new AlertElements();
		this.pPatternSection = new PatternSectionElements();
		this.pPatternWeightType = new PatternWeightTypeElements();
		this.pWeight = new WeightElements();
		this.pCombinationSection = new CombinationSectionElements();
		this.pCombinationType = new CombinationTypeElements();
		this.pOrType = new OrTypeElements();
		this.pNotType = new NotTypeElements();
		// Cast to TerminalRule because PATTERN_KEYWORD is declared as a terminal, unlike the
		// parser rules above.
		this.tPATTERN_KEYWORD = (TerminalRule) GrammarUtil.findRuleForName(getGrammar(), "PATTERN_KEYWORD");
	}

	// Walks the chain of first used grammars until the AlertDSL grammar is found
	protected Grammar internalFindGrammar(GrammarProvider grammarProvider) {
		// The first grammar checked is whatever the provider returns for this object.
		Grammar grammar = grammarProvider.getGrammar(this);
		while (grammar != null) {
			// Matches by fully qualified name; for example, a starting grammar whose first used
			// grammar is AlertDSL returns on the second pass of the loop.
			if ("it.jrc.osint.cmatcher.AlertDSL".equals(grammar.getName())) {
				return grammar;
			}
			List<Grammar> grammars = grammar.getUsedGrammars();
			if (!grammars.isEmpty()) {
				// Only the first used grammar is followed; any other used grammars in the list are
				// never examined.
				grammar = grammars.iterator().next();
			} else {
				// An exhausted chain returns null rather than throwing.
				return null;
			}
		}
		// Reached only when the provider returned null at the start, so this also returns null.
		return grammar;
	}
	
	@Override
	public Grammar getGrammar() {
		// Returns the grammar resolved in the constructor, which the finders and the
		// PATTERN_KEYWORD lookup depend on.
		return grammar;
	}
	

	/**
	 * Exposes the injected terminals access so callers can reach the shared terminal rules
	 * directly.
	 */
	public TerminalsGrammarAccess getTerminalsGrammarAccess() {
		return gaTerminals;
	}

	
	//Model:
		//alerts+=Alert*;
		public ModelElements getModelAccess() {
			return pModel;
		}
		
		/**
		 * Returns the same ParserRule object the Model finder looked up, not a fresh lookup.
		 */
		public ParserRule getModelRule() {
			return getModelAccess().getRule();
		}
	
	//Alert:
		//	"DefineAlert" id=PATTERN_KEYWORD patternSection=PatternSection combinationSection=CombinationSection "EndAlert";
		public AlertElements getAlertAccess() {
			return pAlert;
		}
		
		/**
		 * Delegates to the cached finder; every get...Rule method below works the same way.
		 */
		public ParserRule getAlertRule() {
			return getAlertAccess().getRule();
		}
	
	// PatternSection:
	//	("WordsThreshold" threshold=INT)? "DefinePatterns" patterns+=PatternWeightType  ("," patterns+=PatternWeightType)* "EndPatterns";
	public PatternSectionElements getPatternSectionAccess() {
		return pPatternSection;
	}
	
	public ParserRule getPatternSectionRule() {
		return getPatternSectionAccess().getRule();
	}
	
	//PatternWeightType:
	//	pattern=PATTERN_KEYWORD weight=Weight;
	public PatternWeightTypeElements getPatternWeightTypeAccess() {
		return pPatternWeightType;
	}
	
	/**
	 * Same cached rule object as held by the PatternWeightType finder.
	 */
	public ParserRule getPatternWeightTypeRule() {
		return getPatternWeightTypeAccess().getRule();
	}
	
	//Weight:
	//	"-"? INT;
	public WeightElements getWeightAccess() {
		return pWeight;
	}
	
	public ParserRule getWeightRule() {
		return getWeightAccess().getRule();
	}
	
	//CombinationSection:
	//	 "DefineCombination" combination=CombinationType "EndCombination";
	public CombinationSectionElements getCombinationSectionAccess() {
		return pCombinationSection;
	}
	
	public ParserRule getCombinationSectionRule() {
		return getCombinationSectionAccess().getRule();
	}
	
	//CombinationType:
	//	("Proximity" proximity=INT)? ors+=OrType* not=NotType?;
	public CombinationTypeElements getCombinationTypeAccess() {
		return pCombinationType;
	}
	
	/**
	 * Returns the rule whose body is entirely optional, as described for its finder.
	 */
	public ParserRule getCombinationTypeRule() {
		return getCombinationTypeAccess().getRule();
	}
	
	//OrType:
	//	"BeginOr" patterns+=PATTERN_KEYWORD ("," patterns+=PATTERN_KEYWORD)* "EndOr";
	public OrTypeElements getOrTypeAccess() {
		return pOrType;
	}
	
	public ParserRule getOrTypeRule() {
		return getOrTypeAccess().getRule();
	}
	
	//NotType:
	//	"BeginNot" patterns+=PATTERN_KEYWORD ("," patterns+=PATTERN_KEYWORD)* "EndNot";
	public NotTypeElements getNotTypeAccess() {
		return pNotType;
	}
	
	public ParserRule getNotTypeRule() {
		return getNotTypeAccess().getRule();
	}
	
	/**
	 * Unlike the INT or STRING accessors, this returns a field resolved from the AlertDSL grammar
	 * itself rather than delegating.
	 */
	public TerminalRule getPATTERN_KEYWORDRule() {
		return tPATTERN_KEYWORD;
	}
	
	
	/**
	 * ID is not looked up in this grammar; the call goes straight to the terminals access.
	 */
	public TerminalRule getIDRule() {
		return gaTerminals.getIDRule();
	} 
	
	//terminal INT returns ecore::EInt:
	//	'0'..'9'+;
	public TerminalRule getINTRule() {
		// INT backs the threshold, the proximity and the digits of Weight, so each accepts only
		// unsigned digit runs; Weight adds its own optional minus keyword in front.
		return gaTerminals.getINTRule();
	} 
	
	//terminal STRING:
	//	'"' ('\\' . /* 'b'|'t'|'n'|'f'|'r'|'u'|'"'|"'"|'\\' */ | !('\\' | '"'))* '"' | "'" ('\\' . /* 'b'|'t'|'n'|'f'|'r'|'u'|'"'|"'"|'\\' */ | !('\\' | "'"))* "'";
	public TerminalRule getSTRINGRule() {
		// Delegated like the other shared terminals, so this grammar keeps no copy of the rule.
		return gaTerminals.getSTRINGRule();
	} 
	
	//terminal ML_COMMENT:
	//	'/*'->'*/';
	public TerminalRule getML_COMMENTRule() {
		return gaTerminals.getML_COMMENTRule();
	} 
	
	//terminal SL_COMMENT:
	//	'//' !('\n' | '\r')* ('\r'? '\n')?;
	public TerminalRule getSL_COMMENTRule() {
		return gaTerminals.getSL_COMMENTRule();
	} 
	
	//terminal WS:
	//	(' ' | '\t' | '\r' | '\n')+;
	public TerminalRule getWSRule() {
		return gaTerminals.getWSRule();
	} 
	
	//terminal ANY_OTHER:
	//	.;
	public TerminalRule getANY_OTHERRule() {
		// ANY_OTHER matches a single character, so text that no other terminal covers still
		// becomes a token instead of stopping the lexer.
		return gaTerminals.getANY_OTHERRule();
	} 
}
