/*
 * Holds session state in one object. Three strings (serial number, activation key and challenge)
 * start at the same string-table value and are replaced through setters. One instance each of
 * several settings and model types is built in the constructor. The getters hand out those same
 * instances, and several getter names differ from their fields: getRegistry returns secureChannel
 * and getSettingsHolder returns macProvider.
 */
package app.state;

import strings.StringTable;

import app.model.ConfigSection;
import app.values.SecureChannel;

import b4.ParameterSettings;

import d4.DisplaySettings;

import e4.PushSettings;

import f4.GeneralSettings;

import keys.EulaModel;

import model.ModelContainer;

import nodes.Catalog;

public class AppContext {
    private String serialNumber;
    private String activationKey;
    private String challenge;
    private GeneralSettings hashHelper;
    private EulaModel keyStore;
    private DisplaySettings macProvider;
    private ConfigSection cipherEngine;
    private Catalog envelopeCodec;
    private PushSettings randomSource;
    private ModelContainer curveParams;
    private ParameterSettings parameterCache;
    private SecureChannel secureChannel;

    public AppContext() {
        // One looked-up value seeds all three strings until a setter replaces it.
        String initial = StringTable.lookup(4025);
        this.serialNumber = initial;
        this.activationKey = initial;
        this.challenge = initial;
        // No method reassigns these fields, so each getter returns the same non-null object for
        // the life of the context.
        this.hashHelper = new GeneralSettings();
        this.keyStore = new EulaModel();
        this.macProvider = new DisplaySettings();
        this.cipherEngine = new ConfigSection();
        this.envelopeCodec = new Catalog();
        this.randomSource = new PushSettings();
        this.curveParams = new ModelContainer();
        this.parameterCache = new ParameterSettings();
        this.secureChannel = new SecureChannel();
    }

    public ConfigSection getCipherEngine() {
        return cipherEngine;
    }

    public Catalog getEnvelopeCodec() {
        return envelopeCodec;
    }

    public SecureChannel getRegistry() {
        return secureChannel;
    }

    public EulaModel getKeyStore() {
        return keyStore;
    }

    public ParameterSettings getParameters() {
        return parameterCache;
    }

    public DisplaySettings getSettingsHolder() {
        return macProvider;
    }

    public PushSettings getRandomSource() {
        return randomSource;
    }

    public GeneralSettings getSettings() {
        return hashHelper;
    }

    public ModelContainer getCurveParams() {
        return curveParams;
    }

    /**
     * No check is made: null or any other string is stored as given, and the same holds for the
     * two setters below.
     */
    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
    }
}
