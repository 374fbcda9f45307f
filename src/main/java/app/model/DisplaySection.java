package app.model;

import strings.StringTable;

import registry.ComponentRegistry;

/**
 * Section de l'affichage
 *
 */
public class DisplaySection extends ComponentRegistry {

	/** Collection des noeuds de la section */
	private SectionNodes sectionNodes = new SectionNodes();

	/** Collection des éléments de la section */
	private ItemSet itemSet = new ItemSet();

	/** Indication si la section a été modifiée */
	private boolean dirty = false;
		
	/** Constructeur par défaut */
	public DisplaySection() {
		super(StringTable.get(2826));
		// 2831 and 2833 share factory value 2832.
		addFactory(StringTable.get(2827), StringTable.get(2828));
		addFactory(StringTable.get(2829), StringTable.get(2830));
		addFactory(StringTable.get(2831), StringTable.get(2832));
		addFactory(StringTable.get(2833), StringTable.get(2832));
		addFactory(StringTable.get(2834), StringTable.get(2835));
		addFactory(StringTable.get(2836), StringTable.get(2837));
		addFactory(StringTable.get(2838), StringTable.get(2839));
		addFactory(StringTable.get(2840), StringTable.get(2841));
		addHandler(StringTable.get(2842));
		// Apart from 2843, each parser uses one entry as both key and value.
		addParser(StringTable.get(2843), StringTable.get(2844));
		addParser(StringTable.get(2845), StringTable.get(2845));
		addParser(StringTable.get(2846), StringTable.get(2846));
		addParser(StringTable.get(2847), StringTable.get(2847));
		// 2848 and 2850 share format value 2849.
		addFormat(StringTable.get(2848), StringTable.get(2849));
		addFormat(StringTable.get(2850), StringTable.get(2849));
		addFormat(StringTable.get(2851), StringTable.get(2852));
		addFormat(StringTable.get(2853), StringTable.get(2854));
	}

	/**
	 * Récupère la liste des éléments de la section
	 * @return La liste réclamée
	 */
	public ItemSet getItemSet() {
		return itemSet;
	}

	/**
	 * Récupère la liste des noeuds de la section
	 * @return La liste réclamée
	 */
	public SectionNodes getSectionNodes() {
		return sectionNodes;
	}

	/**
	 * Récupère la donnée 'est ce que la section a été modifiée
	 * @return L'indice réclamé
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Indique si la section a été modifié
	 * @param dirty vrai si la section a été modifiée
	 */
	public void setDirty(boolean dirty) {
		// Nothing in this class sets the flag when itemSet or sectionNodes change, so callers must
		// set it.
		this.dirty = dirty;
	}
}
