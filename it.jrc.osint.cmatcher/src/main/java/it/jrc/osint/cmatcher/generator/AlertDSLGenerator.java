/*
 * Turns a parsed alert model into one XML document. doGenerate picks a single Alert and hands it
 * to the compile overloads, which follow the model's nesting: the alert, then its pattern section
 * and weighted words, then each combination with its or-groups and optional not-group. Each
 * overload builds its own StringConcatenation and returns it, and the caller appends that block
 * into its own output. Pattern strings pass through escapeXml, and a threshold or proximity of 0
 * is replaced by one of the two default fields.
 */
package it.jrc.osint.cmatcher.generator;

import com.google.common.base.Objects;

import it.jrc.osint.cmatcher.alertDSL.Alert;
import it.jrc.osint.cmatcher.alertDSL.CombinationSection;
import it.jrc.osint.cmatcher.alertDSL.CombinationType;
import it.jrc.osint.cmatcher.alertDSL.Model;
import it.jrc.osint.cmatcher.alertDSL.NotType;
import it.jrc.osint.cmatcher.alertDSL.OrType;
import it.jrc.osint.cmatcher.alertDSL.PatternSection;
import it.jrc.osint.cmatcher.alertDSL.PatternWeightType;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.xtend2.lib.StringConcatenation;
import org.eclipse.xtext.generator.IFileSystemAccess;
import org.eclipse.xtext.generator.IGenerator;
import org.eclipse.xtext.xbase.lib.InputOutput;
import org.eclipse.xtext.xbase.lib.IterableExtensions;

/**
 * Generates an alert XML file from the first alert of a model.
 */
@SuppressWarnings("all")
public class AlertDSLGenerator implements IGenerator {
  /**
   * Written as the words threshold whenever the pattern section reports 0; since an unset int also
   * reads as 0, an explicit threshold of 0 can never appear in the output.
   */
  private final int DEFAULT_THRESHOLD = 25;
  
  /**
   * Same rule for a combination: a proximity of 0 is written as 10.
   */
  private final int DEFAULT_PROXIMITY = 10;
  
  /**
   * Only the first root object of the resource and only that model's first alert are compiled;
   * later alerts are ignored. When the root is not a Model or the model has no alerts, nothing is
   * written and only a console message is printed.
   */
  public void doGenerate(final Resource resource, final IFileSystemAccess fsa) {
    EList<EObject> _contents = resource.getContents();
    // head gives null for an empty resource, and null fails the instanceof test, so an empty
    // resource ends in the final else branch.
    EObject _head = IterableExtensions.<EObject>head(_contents);
    if ((_head instanceof Model)) {
      boolean _isEmpty = ((Model)_head).getAlerts().isEmpty();
      if (_isEmpty) {
        InputOutput.<String>println("Alerts list of model is empty: no Alert object found");
      } else {
        Alert _head_1 = IterableExtensions.<Alert>head(((Model)_head).getAlerts());
        final Alert a = _head_1;
        String _id = a.getId();
        // The output file name is the alert id plus ".xml", e.g. id "flood" gives "flood.xml".
        String _plus = (_id + ".xml");
        CharSequence _compile = this.compile(a);
        fsa.generateFile(_plus, _compile);
      }
    } else {
      InputOutput.<String>println("No Alert object found");
    }
  }
  
  /**
   * Writes the fixed envelope around one alert; the id goes into the attribute as it is, without
   * escaping, and the words block appears only when the alert has a pattern section.
   */
  public CharSequence compile(final Alert a) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
    _builder.newLine();
    _builder.append("<alertInfo xsi:noNamespaceSchemaLocation=\"http://alerts.example/alert.xsd\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
    _builder.newLine();
    _builder.append("<alerts>");
    _builder.newLine();
    _builder.append("<alert id=\"");
    String _id = a.getId();
    _builder.append(_id, "");
    _builder.append("\">");
    _builder.newLineIfNotEmpty();
    _builder.append("<definition>");
    _builder.newLine();
    PatternSection _patternSection = a.getPatternSection();
    boolean _notEquals = (!Objects.equal(_patternSection, null));
    if (_notEquals) {
      PatternSection _patternSection_1 = a.getPatternSection();
      CharSequence _compile = this.compile(_patternSection_1);
      _builder.append(_compile, "");
      _builder.newLineIfNotEmpty();
    }
    // The mustContain element is always written, and stays empty when the alert has no combination
    // sections; an empty combination (nothing between its keywords) writes nothing.
    _builder.append("<mustContain>");
    _builder.newLine();
    {
      EList<CombinationSection> _combinationSection = a.getCombinationSection();
      for(final CombinationSection c : _combinationSection) {
        CombinationType _combination = c.getCombination();
        if (_combination == null) continue;
        CharSequence _compile_1 = this.compile(_combination);
        _builder.append(_compile_1, "");
        _builder.newLineIfNotEmpty();
      }
    }
    _builder.append("</mustContain>");
    _builder.newLine();
    _builder.append("</definition>");
    _builder.newLine();
    _builder.append("</alert>");
    _builder.newLine();
    _builder.append("</alerts>");
    _builder.newLine();
    _builder.append("</alertInfo>\t\t");
    _builder.newLine();
    return _builder;
  }
  
  /**
   * For example, threshold 0 gives <words threshold="25"> and threshold 40 gives threshold="40";
   * one word element then follows for each pattern, in list order.
   */
  public CharSequence compile(final PatternSection ps) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("<words threshold=\"");
    {
      int _threshold = ps.getThreshold();
      boolean _equals = (_threshold == 0);
      if (_equals) {
        _builder.append(this.DEFAULT_THRESHOLD, "");
      } else {
        int _threshold_1 = ps.getThreshold();
        _builder.append(_threshold_1, "");
      }
    }
    _builder.append("\">");
    _builder.newLineIfNotEmpty();
    {
      EList<PatternWeightType> _patterns = ps.getPatterns();
      for(final PatternWeightType p : _patterns) {
        _builder.append("\t");
        CharSequence _compile = this.compile(p);
        // The tab given as indentation is applied to every line of the multi-line word block, so
        // the whole block is indented one level, not just its first line.
        _builder.append(_compile, "\t");
        _builder.newLineIfNotEmpty();
      }
    }
    _builder.append("</words>");
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Only the pattern text is escaped; the weight string is copied into the element unchanged.
   */
  public CharSequence compile(final PatternWeightType pwt) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("<word>");
    _builder.newLine();
    _builder.append("\t");
    _builder.append("<pattern>");
    String _pattern = pwt.getPattern();
    _builder.append(this.escapeXml(_pattern), "\t");
    _builder.append("</pattern>");
    _builder.newLineIfNotEmpty();
    _builder.append("\t");
    _builder.append("<weight>");
    String _weight = pwt.getWeight();
    _builder.append(_weight, "\t");
    _builder.append("</weight>");
    _builder.newLineIfNotEmpty();
    _builder.append("</word>");
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Proximity follows the same zero rule as the threshold, e.g. 0 gives proximity="10" and 3 gives
   * "3"; the or-groups are written in list order before the optional not block.
   */
  public CharSequence compile(final CombinationType ct) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("<combination proximity=\"");
    {
      int _proximity = ct.getProximity();
      boolean _equals = (_proximity == 0);
      if (_equals) {
        _builder.append(this.DEFAULT_PROXIMITY, "");
      } else {
        int _proximity_1 = ct.getProximity();
        _builder.append(_proximity_1, "");
      }
    }
    _builder.append("\">");
    _builder.newLineIfNotEmpty();
    {
      EList<OrType> _ors = ct.getOrs();
      for(final OrType or : _ors) {
        CharSequence _compile = this.compile(or);
        _builder.append(_compile, "");
        _builder.newLineIfNotEmpty();
      }
    }
    {
      NotType _not = ct.getNot();
      // The not element is written only when a not-group exists; a not-group with no patterns
      // still yields an empty not element.
      boolean _notEquals = (!Objects.equal(_not, null));
      if (_notEquals) {
        _builder.append("<not>");
        _builder.newLine();
        NotType _not_1 = ct.getNot();
        EList<String> _patterns = _not_1.getPatterns();
        for(final String ntp : _patterns) {
          _builder.append("<pattern>");
          _builder.append(this.escapeXml(ntp), "");
          _builder.append("</pattern>");
          _builder.newLineIfNotEmpty();
        }
        _builder.append("</not>");
        _builder.newLine();
      }
    }
    _builder.append("</combination>\t");
    _builder.newLine();
    return _builder;
  }
  
  /**
   * Each or-group becomes one or element holding one pattern element per string, in list order; an
   * empty group yields an empty or element.
   */
  public CharSequence compile(final OrType ot) {
    StringConcatenation _builder = new StringConcatenation();
    _builder.append("<or>");
    _builder.newLine();
    {
      EList<String> _patterns = ot.getPatterns();
      for(final String otp : _patterns) {
        _builder.append("<pattern>");
        _builder.append(this.escapeXml(otp), "");
        _builder.append("</pattern>");
        _builder.newLineIfNotEmpty();
      }
    }
    _builder.append("</or>");
    _builder.newLine();
    return _builder;
  }
  
  /**
   * The ampersand must be replaced first, or the & inside "&lt;" would be escaped again into
   * "&amp;lt;". For example "a<b & c" becomes "a&lt;b &amp; c", and null is returned unchanged.
   */
  private String escapeXml(final String s) {
    if (s == null) {
      return s;
    }
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
