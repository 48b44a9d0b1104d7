/*
 * Guice module that wires the AlertDSL language's services into Xtext: parsing and lexing,
 * serialization, linking and scoping, validation, code generation and formatting. Each bind method
 * returns the implementation class for an interface, and each configure method adds a binding
 * directly on the Binder. The properties field is the only shared state; it is filled in configure
 * and later read by configureFileExtensions.
 */
package it.jrc.osint.cmatcher;

import java.util.Properties;

@SuppressWarnings("all")
public abstract class AbstractAlertDSLRuntimeModule extends org.eclipse.xtext.common.types.DefaultCommonTypesRuntimeModule {
	
	/**
	 * Stays null until configure runs and also stays null when the properties resource cannot be
	 * loaded, so readers must handle null.
	 */
	protected Properties properties = null;
	
	@Override
	public void configure(com.google.inject.Binder binder)
	{
	  // Loads the properties before calling super.configure, because the file-extension binding
	  // below reads this field and would otherwise always see null.
	  this.properties = tryBindProperties(binder, "it/jrc/osint/cmatcher/AlertDSL.properties");
	  super.configure(binder);
	}
	
	public void configureLanguageName(com.google.inject.Binder binder) {
		binder.bind(java.lang.String.class).annotatedWith(com.google.inject.name.Names.named("languageName")).toInstance("it.jrc.osint.cmatcher.AlertDSL");
	}
	
	/**
	 * Example: with no properties file, or with one lacking a file.extensions entry, the extension
	 * resolves to adf. When the entry exists, no binding is made here, so Guice does not get a
	 * second binding for the same key.
	 */
	public void configureFileExtensions(com.google.inject.Binder binder) {
		if (this.properties==null||properties.getProperty("file.extensions")==null){
			binder.bind(java.lang.String.class).annotatedWith(com.google.inject.name.Names.named("file.extensions")).toInstance("adf");
		}
	}
	
	
	/**
	 * Uses the class loader that loaded the concrete module class, which may be a subclass, rather
	 * than a fixed loader.
	 */
	public java.lang.ClassLoader bindClassLoaderToInstance() {
		return getClass().getClassLoader();
	}
	
	
	public Class<? extends org.eclipse.xtext.IGrammarAccess> bindIGrammarAccess() {
		return it.jrc.osint.cmatcher.services.AlertDSLGrammarAccess.class;
	}
	
	
	public Class<? extends org.eclipse.xtext.serializer.sequencer.ISemanticSequencer> bindISemanticSequencer() {
		return it.jrc.osint.cmatcher.serializer.AlertDSLSemanticSequencer.class;
	}
	
	
	public Class<? extends org.eclipse.xtext.serializer.sequencer.ISyntacticSequencer> bindISyntacticSequencer() {
		return it.jrc.osint.cmatcher.serializer.AlertDSLSyntacticSequencer.class;
	}
	
	
	public Class<? extends org.eclipse.xtext.serializer.ISerializer> bindISerializer() {
		return org.eclipse.xtext.serializer.impl.Serializer.class;
	}
	
	
	public Class<? extends org.eclipse.xtext.parser.IParser> bindIParser() {
		return it.jrc.osint.cmatcher.parser.antlr.AlertDSLParser.class;
	}
	
	
	public Class<? extends org.eclipse.xtext.parser.ITokenToStringConverter> bindITokenToStringConverter() {
		return org.eclipse.xtext.parser.antlr.AntlrTokenToStringConverter.class;
	}
	
	
	public Class<? extends org.eclipse.xtext.parser.antlr.IAntlrTokenFileProvider> bindIAntlrTokenFileProvider() {
		return it.jrc.osint.cmatcher.parser.antlr.AlertDSLAntlrTokenFileProvider.class;
	}
	
	
	public Class<? extends org.eclipse.xtext.parser.antlr.Lexer> bindLexer() {
		return it.jrc.osint.cmatcher.parser.antlr.internal.InternalAlertDSLLexer.class;
	}
	
	/**
	 * Supplies a Guice provider that creates InternalAlertDSLLexer instances through Xtext's
	 * LexerProvider.
	 */
	public com.google.inject.Provider<it.jrc.osint.cmatcher.parser.antlr.internal.InternalAlertDSLLexer> provideInternalAlertDSLLexer() {
		return org.eclipse.xtext.parser.antlr.LexerProvider.create(it.jrc.osint.cmatcher.parser.antlr.internal.InternalAlertDSLLexer.class);
	}
	
	public void configureRuntimeLexer(com.google.inject.Binder binder) {
		// The named RUNTIME lexer points to the same generated lexer as the unnamed Lexer binding,
		// so both lookups get one lexer implementation.
		binder.bind(org.eclipse.xtext.parser.antlr.Lexer.class).annotatedWith(com.google.inject.name.Names.named("org.eclipse.xtext.parser.antlr.Lexer.RUNTIME")).to(it.jrc.osint.cmatcher.parser.antlr.internal.InternalAlertDSLLexer.class);
	}
	
	
	public Class<? extends org.eclipse.xtext.parser.antlr.ITokenDefProvider> bindITokenDefProvider() {
		return org.eclipse.xtext.parser.antlr.AntlrTokenDefProvider.class;
	}
	
	
	/**
	 * Eager singleton: one validator is built when the injector is created rather than on first
	 * use.
	 */
	@org.eclipse.xtext.service.SingletonBinding(eager=true)
	public Class<? extends it.jrc.osint.cmatcher.validation.AlertDSLValidator> bindAlertDSLValidator() {
		return it.jrc.osint.cmatcher.validation.AlertDSLValidator.class;
	}
	
	
	public Class<? extends org.eclipse.xtext.scoping.IScopeProvider> bindIScopeProvider() {
		return it.jrc.osint.cmatcher.scoping.AlertDSLScopeProvider.class;
	}
	
	/**
	 * Declarative scope lookups that find no specific rule fall back to this delegate, which
	 * resolves names through imported namespaces and the local scope.
	 */
	public void configureIScopeProviderDelegate(com.google.inject.Binder binder) {
		binder.bind(org.eclipse.xtext.scoping.IScopeProvider.class).annotatedWith(com.google.inject.name.Names.named("org.eclipse.xtext.scoping.impl.AbstractDeclarativeScopeProvider.delegate")).to(org.eclipse.xtext.scoping.impl.ImportedNamespaceAwareLocalScopeProvider.class);
	}
	
	public void configureIgnoreCaseLinking(com.google.inject.Binder binder) {
		// Cross-references are matched case-sensitively; a reference spelled "Foo" will not link
		// to an element named "foo".
		binder.bindConstant().annotatedWith(org.eclipse.xtext.scoping.IgnoreCaseLinking.class).to(false);
	}
	
	public Class<? extends org.eclipse.xtext.naming.IQualifiedNameProvider> bindIQualifiedNameProvider() {
		return org.eclipse.xtext.naming.DefaultDeclarativeQualifiedNameProvider.class;
	}
	
	public Class<? extends org.eclipse.xtext.resource.IContainer.Manager> bindIContainer$Manager() {
		return org.eclipse.xtext.resource.containers.StateBasedContainerManager.class;
	}
	
	public Class<? extends org.eclipse.xtext.resource.containers.IAllContainersState.Provider> bindIAllContainersState$Provider() {
		return org.eclipse.xtext.resource.containers.ResourceSetBasedAllContainersStateProvider.class;
	}
	
	public void configureIResourceDescriptions(com.google.inject.Binder binder) {
		binder.bind(org.eclipse.xtext.resource.IResourceDescriptions.class)
			.to(org.eclipse.xtext.resource.impl.ResourceSetBasedResourceDescriptions.class);
	}
	
	/**
	 * Both the unnamed and the persisted-named resource descriptions are served from the resource
	 * set, so lookups through either key see the same loaded resources.
	 */
	public void configureIResourceDescriptionsPersisted(com.google.inject.Binder binder) {
		binder.bind(org.eclipse.xtext.resource.IResourceDescriptions.class)
			.annotatedWith(com.google.inject.name.Names.named("org.eclipse.xtext.builder.impl.PersistentDataAwareDirtyResource.PERSISTED_DESCRIPTIONS"))
			.to(org.eclipse.xtext.resource.impl.ResourceSetBasedResourceDescriptions.class);
	}
	
	public Class<? extends org.eclipse.xtext.generator.IGenerator> bindIGenerator() {
		return it.jrc.osint.cmatcher.generator.AlertDSLGenerator.class;
	}
	
	public Class<? extends org.eclipse.xtext.formatting.IFormatter> bindIFormatter() {
		return it.jrc.osint.cmatcher.formatting.AlertDSLFormatter.class;
	}
	
	/**
	 * Global scoping that can also resolve references to Java types, in line with the common-types
	 * base module.
	 */
	public Class<? extends org.eclipse.xtext.scoping.IGlobalScopeProvider> bindIGlobalScopeProvider() {
		return org.eclipse.xtext.common.types.xtext.TypesAwareDefaultGlobalScopeProvider.class;
	}
}
