/*
 * Declares an empty public class in the report test package, with no members.
 */
package test.report;

public class EvalutateTemplateText {}
