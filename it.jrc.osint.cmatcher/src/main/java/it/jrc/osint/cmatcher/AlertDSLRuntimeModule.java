package it.jrc.osint.cmatcher;

/**
 * Use this class to register components to be used at runtime / without the Equinox extension registry.
 */
@SuppressWarnings("all")
public class AlertDSLRuntimeModule extends AbstractAlertDSLRuntimeModule {
}
