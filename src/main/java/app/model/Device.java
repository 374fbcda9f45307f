package app.model;

import registry.ComponentRegistry;

import nodes.AccountNode;

/**
 * Un appareil : une section de config nommée, avec sa section de rapport, sa section réseau et
 * l'opération qui lui sert de modèle
 *
 */
public class Device extends ComponentRegistry {

	/** Section de rapport de l'appareil */
	private ReportSection reportSection = new ReportSection();

	/** Section réseau de l'appareil */
	private NetworkSection networkSection = new NetworkSection();

	/** Opération modèle de l'appareil */
	private AccountNode template = null;

	/** Indique si l'action de l'appareil se lance sans formulaire */
	private boolean silent = false;

	/**
	 * Constructeur
	 * @param name nom de l'appareil
	 */
	public Device(String name) {
		super(name);
	}

	/**
	 * @return La section de rapport associée
	 */
	public ReportSection getReportSection() {
		return reportSection;
	}

	/**
	 * @return La section réseau associée
	 */
	public NetworkSection getNetworkSection() {
		return networkSection;
	}

	/**
	 * @return L'opération modèle
	 */
	public AccountNode getTemplate() {
		return template;
	}

	/**
	 * @return vrai si l'action se lance sans formulaire
	 */
	public boolean isSilent() {
		return silent;
	}
}
