/*
 * Base for playlist filter operators. Each subclass sets its child count, label and type in its
 * constructor, then answers per media through calculate(MediaItem, DynaParam, Object) or for a
 * whole media kind through calculate(String, Object). The type constants drive isLitteralOperator,
 * isNumericOperator and isSpecialOperator, and the static factories build fresh operator instances
 * on each call.
 */
package org.galbetec.playlist.operators;

import java.util.ArrayList;

import org.galbetec.data.MediaItem;
import org.galbetec.playlist.DynaParam;
import org.galbetec.util.collections.MediaItemCollection;
import org.galbetec.util.java.ClassUtil;

/**
 * L'objet Operator est une classe "abstract".
 * On insturcie ainsi une sous-classe qui correspond à l'opérateur adapté... 
 */
public abstract class Operator {

	private int nbChildren;
	private int operatorType;
	protected String libelle;
	
	public final static int LITTERAL_OPERATOR = 1;
	public final static int NUMERIC_OPERATOR = 2;
	/**
	 * BOTH_TYPE counts as both literal and numeric, which is why Equals and NotEquals appear in
	 * both factory lists.
	 */
	public final static int BOTH_TYPE = 3;
	public final static int LAST_PLAYED = 4;
	public final static int NEVER_PLAYED = 5;
	
	public abstract boolean calculate(MediaItem media, DynaParam filter, Object attribute);
	
	public abstract MediaItemCollection calculate(String filter, Object attribute);
	
	public int getNbChildren() {
		return nbChildren;
	}
	public void setNbChildren(int nbChildren) {
		this.nbChildren = nbChildren;
	}
	public int getOperatorType() {
		return operatorType;
	}
	public void setOperatorType(int operatorType) {
		this.operatorType = operatorType;
	}
	
	/**
	 * Reads the value a filter names by invoking the method named by the DynaParam on the media
	 * through ClassUtil. Subclasses then cast the result to String or parse it as an Integer.
	 */
	protected Object getMethodReturnValue(DynaParam filter, MediaItem media) {
		// on récupère la méthode de l'image du média...
		String methodToCall = filter.getMethodName();
		Object retour = ClassUtil.invokeMethod(media, methodToCall);
		return retour;
	}

	/**
	 * @return the libelle
	 */
	public String getLibelle() {
		return libelle;
	}

	/**
	 * @param libelle the libelle to set
	 */
	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}
	
	public boolean isLitteralOperator() {
		if (operatorType == LITTERAL_OPERATOR || operatorType == BOTH_TYPE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isNumericOperator() {
		if (operatorType == NUMERIC_OPERATOR || operatorType == BOTH_TYPE) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isSpecialOperator() {
		if (operatorType == LAST_PLAYED || operatorType == NEVER_PLAYED) {
			return true;
		} else {
			return false;
		}
	}
	
	public static Operator[] getNumericOperators() {
		ArrayList<Operator> al = new ArrayList<Operator>();
		al.add(new Equals());
		al.add(new Less());
		al.add(new LessOrEqual());
		al.add(new More());
		al.add(new MoreOrEqual());
		al.add(new NotEquals());

		return al.toArray(new Operator[0]);
	}
	
	public static Operator[] getLitteralOperators() {
		ArrayList<Operator> al = new ArrayList<Operator>();
		al.add(new Contains());
		al.add(new DoesNotContains());
		al.add(new Equals());
		al.add(new NotEquals());

		return al.toArray(new Operator[0]);
	}
	
	/**
	 * Returns null rather than an empty array for any parameter other than DynaParam.LAST_PLAYED.
	 */
	public static Operator[] getSpecialOperatorFor(DynaParam dp) {
		Operator[] retour = null;
		if (dp.equals(DynaParam.LAST_PLAYED)) {
			retour = new Operator[1];
			retour[0] = new LastPlayed();
		}
		return retour;
	}
	
	public String toString() {
		return libelle;
	}
	
	/**
	 * Only DynaParam.NEVER_PLAYED yields an operator, a new NeverPlayed; every other parameter
	 * gives null.
	 */
	public static Operator getOperatorWithoutParams(DynaParam param) {
		Operator retour = null;
		if(param.equals(DynaParam.NEVER_PLAYED)) {
			retour = new NeverPlayed();
		}
		return retour;
	}
	
	/**
	 * Compares child count, type and label rather than identity, so this operator's label must not
	 * be null. Equals and LastPlayed share the label "Egale à" but differ in child count (2
	 * against 1) and type, so they compare unequal.
	 */
	public boolean equals(Operator op) {
		if (
				nbChildren == op.getNbChildren()
				&& operatorType == op.getOperatorType()
				&& libelle.equals(op.getLibelle())	) {
			return true;
		} else {
			return false;
		}
	}
	
}
