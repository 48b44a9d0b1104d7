/*
 * Turns AlertDSL model objects back into a token sequence that matches the grammar, for
 * serialization. createSequence dispatches on each object's classifier ID to a per-type method.
 * CombinationSection and PatternWeightType feed their required features straight to a
 * SequenceFeeder. All other handled types go to the inherited generic sequencer. An object from
 * another package, or one with an unmatched ID, yields an invalid-context diagnostic if an error
 * acceptor is present. The injected grammar access provides the grammar elements that each fed
 * value is bound to.
 */
package it.jrc.osint.cmatcher.serializer;

import com.google.inject.Inject;

import it.jrc.osint.cmatcher.alertDSL.Alert;
import it.jrc.osint.cmatcher.alertDSL.AlertDSLPackage;
import it.jrc.osint.cmatcher.alertDSL.CombinationSection;
import it.jrc.osint.cmatcher.alertDSL.CombinationType;
import it.jrc.osint.cmatcher.alertDSL.Model;
import it.jrc.osint.cmatcher.alertDSL.NotType;
import it.jrc.osint.cmatcher.alertDSL.OrType;
import it.jrc.osint.cmatcher.alertDSL.PatternSection;
import it.jrc.osint.cmatcher.alertDSL.PatternWeightType;
import it.jrc.osint.cmatcher.services.AlertDSLGrammarAccess;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.serializer.acceptor.SequenceFeeder;
import org.eclipse.xtext.serializer.sequencer.AbstractDelegatingSemanticSequencer;
import org.eclipse.xtext.serializer.sequencer.ISemanticNodeProvider;
import org.eclipse.xtext.serializer.sequencer.ITransientValueService;

public class AlertDSLSemanticSequencer extends AbstractDelegatingSemanticSequencer {

	@Inject
	private AlertDSLGrammarAccess grammarAccess;
	
	public void createSequence(EObject context, EObject semanticObject) {
		// An identity comparison is enough because the package instance is a singleton. Objects
		// from any other package skip the switch and go straight to the diagnostic.
		if(semanticObject.eClass().getEPackage() == AlertDSLPackage.eINSTANCE)
			// dispatch on the classifier ID within AlertDSLPackage
			switch (semanticObject.eClass().getClassifierID()) {
			// Each case number is an AlertDSLPackage classifier ID and must match the type in its
			// cast, or the cast throws ClassCastException. Each case returns, so only unmatched
			// objects fall through to the diagnostic.
			case 0:
				sequence_Model(context, (Model) semanticObject); 
				return; 
			case 1:
				sequence_Alert(context, (Alert) semanticObject); 
				return; 
			case 2:
				sequence_PatternSection(context, (PatternSection) semanticObject); 
				return; 
			case 3:
				sequence_PatternWeightType(context, (PatternWeightType) semanticObject); 
				return; 
			case 4:
				sequence_CombinationSection(context, (CombinationSection) semanticObject); 
				return; 
			case 5:
				sequence_CombinationType(context, (CombinationType) semanticObject); 
				return; 
			case 6:
				sequence_OrType(context, (OrType) semanticObject); 
				return; 
			case 7:
				sequence_NotType(context, (NotType) semanticObject); 
				return; 
			default:
				break;
			}
		// Without an acceptor, an unsupported object produces neither a sequence nor an error.
		if (errorAcceptor != null)
			errorAcceptor.accept(diagnosticProvider.createInvalidContextOrTypeDiagnostic(semanticObject, context));
	}
	
	/**
	 * Hands the Alert to the generic sequencer from the base class, as the other single-line
	 * methods below do for their types.
	 */
	protected void sequence_Alert(EObject context, Alert semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     combination=CombinationType
	 */
	protected void sequence_CombinationSection(EObject context, CombinationSection semanticObject) {
		if (errorAcceptor != null) {
			// A transient combination value is reported as missing, but sequencing still goes on
			// and feeds whatever getCombination returns.
			if (transientValues.isValueTransient(semanticObject, AlertDSLPackage.Literals.COMBINATION_SECTION__COMBINATION) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, AlertDSLPackage.Literals.COMBINATION_SECTION__COMBINATION));
		}
		// The node provider gives the feeder access to the object's parsed nodes, if it has any.
		ISemanticNodeProvider.INodesForEObjectProvider nodes = createNodeProvider(semanticObject);
		SequenceFeeder feeder = createSequencerFeeder(semanticObject, nodes);
		// Binds the value to the CombinationType rule call in CombinationSection. finish must come
		// after every accept call to close the sequence.
		feeder.accept(grammarAccess.getCombinationSectionAccess().getCombinationCombinationTypeParserRuleCall_1_0(), semanticObject.getCombination());
		feeder.finish();
	}
	
	
	protected void sequence_CombinationType(EObject context, CombinationType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_Model(EObject context, Model semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_NotType(EObject context, NotType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_OrType(EObject context, OrType semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	protected void sequence_PatternSection(EObject context, PatternSection semanticObject) {
		genericSequencer.createSequence(context, semanticObject);
	}
	
	
	/**
	 * Constraint:
	 *     (pattern=PATTERN_KEYWORD weight=Weight)
	 */
	protected void sequence_PatternWeightType(EObject context, PatternWeightType semanticObject) {
		// The two features are checked separately, so an object missing both gets two diagnostics.
		if (errorAcceptor != null) {
			if (transientValues.isValueTransient(semanticObject, AlertDSLPackage.Literals.PATTERN_WEIGHT_TYPE__PATTERN) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, AlertDSLPackage.Literals.PATTERN_WEIGHT_TYPE__PATTERN));
			if (transientValues.isValueTransient(semanticObject, AlertDSLPackage.Literals.PATTERN_WEIGHT_TYPE__WEIGHT) == ITransientValueService.ValueTransient.YES)
				errorAcceptor.accept(diagnosticProvider.createFeatureValueMissing(semanticObject, AlertDSLPackage.Literals.PATTERN_WEIGHT_TYPE__WEIGHT));
		}
		ISemanticNodeProvider.INodesForEObjectProvider nodes = createNodeProvider(semanticObject);
		SequenceFeeder feeder = createSequencerFeeder(semanticObject, nodes);
		// The pattern is fed before the weight to follow the grammar order: the PATTERN_KEYWORD
		// terminal comes first, then the Weight rule.
		feeder.accept(grammarAccess.getPatternWeightTypeAccess().getPatternPATTERN_KEYWORDTerminalRuleCall_0_0(), semanticObject.getPattern());
		feeder.accept(grammarAccess.getPatternWeightTypeAccess().getWeightWeightParserRuleCall_1_0(), semanticObject.getWeight());
		// Closes the sequence once both values have been accepted.
		feeder.finish();
	}
	
	
}
