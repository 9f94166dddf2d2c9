/*
 * Holds one filter rule: a DynaParam naming the property, an Operator instance and an attribute
 * value to compare against. getOperationResult runs the rule against a media manager and returns
 * the matches in a new collection. When the manager has no items, it first loads them from the
 * database. Special operators skip the item scan and compute their whole result from the
 * operation's media type and the attribute.
 */
package org.galbetec.playlist;

import java.util.Iterator;
import java.util.Vector;

import org.galbetec.data.MediaItem;
import org.galbetec.data.MediaManager;
import org.galbetec.database.HPDB;
import org.galbetec.playlist.operators.Operator;
import org.galbetec.util.collections.MediaItemCollection;

//************************************************************************************************************
//************************************************************************************************************
/** La classe Operation est une classe correspondant à une clause où. Par exemple, la clause WHERE BookName CONTAINS '%Power%' et TillDate = '10-Jun-2004 22:00:00' 
 *  est composée d'un opérande de gauche constitué d'un opérateur et d'un opérande de droite constitué d'un autre opérateur.
 *  <br>Pour TillDate = '10-Jun-2004'
 *    <ul>
 *    <li>TillDate en est l'opérande de droite.</li>
 *    <li>'10-Jun-2004' est l'opérande de gauche</li>
 *    <li>'=' est l'opérateur</li>
 *    </ul>
 */
//************************************************************************************************************
public class Operation
{
  /**
   * Set by build, which creates it from a class through its no-argument constructor.
   */
  private Operator                                  operator      = null;
  private DynaParam                                  operande      = null;
  /**
   * Value to compare against; the operator receives it with the operande, and getHTMLDescription
   * prints it through toString.
   */
  private Object                                    attribute     = null;
  /**
   * Stays an empty string unless setTypeMedia is called, since build leaves it unset; only the
   * special-operator branch reads it.
   */
  private String                                    typeMedia   = "";
  
//************************************************************************************************************
  public static Operation build (DynaParam param, Class<?> c, Object attr)
  {
    Operator op;
    try
    {
      // Any failure here, including a class that is not an Operator, is printed and makes build
      // return null, which DynamicPlaylist.addOperation then ignores.
      op = (Operator) c.newInstance();

      Operation operation = new Operation ();
      operation.setOperande(param);
      operation.setOperator(op);
      operation.setAttribute(attr);
      
      return operation;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }
  
//************************************************************************************************************
  public DynaParam getOperande ()
  {
    return operande;
  }
  
//************************************************************************************************************
  public void setOperande (DynaParam operandeDroit)
  {
    this.operande = operandeDroit;
  }

  //************************************************************************************************************
  public Object getAttribute ()
  {
    return attribute;
  }
  
//************************************************************************************************************
  public void setAttribute (Object attr)
  {
    this.attribute = attr;
  }
  
//************************************************************************************************************
  public Operator getOperator ()
  {
    return this.operator;
  }
  
//************************************************************************************************************
  public void setOperator (Operator operator)
  {
    this.operator = operator;
  }
  
//************************************************************************************************************
  public MediaItemCollection getOperationResult (MediaManager mm)
  {
    MediaItemCollection retour = new MediaItemCollection();
    
    // Special operators produce their whole result from typeMedia and the attribute, while all
    // other operators test items one at a time.
    if (! operator.isSpecialOperator ())
    {
      Vector < MediaItem > vect = mm.getMediaItems ();
      
      // On s'assure que les informations soient bien chargées
      if ( (vect != null) && (vect.size() == 0))
      {
        // A non-null but empty list is treated as not yet loaded, so the database fills the
        // manager and rehashBook runs before the list is read again. A null list skips loading and
        // gives an empty result.
        try
        {
          HPDB.loadManager (mm);
          mm.rehashBook();
        }
        catch (Exception exc)
        {
          // Load failures are only logged; the re-read list may still be empty, which gives an
          // empty result.
          System.out.println ("Exception lors de la lecture de la BD : "+exc);
        }
        // Maintenant que les items sont chargés, on peut les récupérer
        vect = mm.getMediaItems ();
      }
      
      if ((vect != null) && (vect.size () > 0 ) && (operator != null))
      {
        Iterator < MediaItem > it = vect.iterator ();
        
        while (it.hasNext())
        {
          MediaItem mi = it.next ();
          // An item is kept when the operator accepts it for this property and attribute, and
          // matches keep the manager's vector order.
          if (operator.calculate (mi, this.operande, this.attribute))
            retour.add(mi);
        }      
      }
    }
    else
    {
      retour.addAll(operator.calculate(this.getTypeMedia(), this.attribute));
    }
    
    // Never null, so DynamicPlaylist.calculate can call size() on it directly.
    return retour;
  }

  //************************************************************************************************************
  public String getTypeMedia ()
  {
    return this.typeMedia;
  }

  //************************************************************************************************************
  public void setTypeMedia (String typeMedia)
  {
    this.typeMedia = typeMedia;
  }

}
