package torrotia.darkmagic.core.matter;

/** Has a number of Hit points */
public interface LifeObject {
	Quantity getLife();
}
