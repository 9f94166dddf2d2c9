/*
 * Defines the fixed set of media properties that a dynamic playlist rule can filter on. Each
 * constant carries a lookup key, a display label and the name of the media getter it reads, or
 * null when it has none. getOperande turns a stored key back into a constant, and the three
 * is...Operande tests split the ten searchable constants into literal, numeric and special groups,
 * with each constant in exactly one group. The is...Param checks and getDynaParamFor give the
 * subset offered for each media type, and each private builder returns the same members as its
 * matching check.
 */
package org.galbetec.playlist;

import java.util.ArrayList;

// ************************************************************************************************************************************
// ************************************************************************************************************************************
// ************************************************************************************************************************************
/** classe contenant l'ensemble des paramètres de recherche<br>
 *  On va distinguer 2 types d'attributs :
 *   - les attributs musicaux qui dépendent du média en cours de validation
 *   - les attributs système qui sont dépendants du média mais pas de son contenu
 */
public enum DynaParam 
{

  /**
   * Each constant passes its key, its label and its accessor name, in that order. The key matches
   * the constant's own name, so getOperande("GENRE") returns GENRE.
   */
  ARTIST          ("ARTIST", "Artiste", "getArtist"),
  ALBUM           ("ALBUM", "Album",   "getAlbum"),
  TRACK           ("TRACK", "Numéro de piste", "getNumber"),
  GENRE           ("GENRE", "Genre", "getGenre"),
  DIRECTOR        ("DIRECTOR", "Réalisateur", "getDirector"),
  TITLE           ("TITLE", "Titre", "getTitle"),
  /**
   * LAST_PLAYED and NEVER_PLAYED pass null as the accessor name, and these two are the constants
   * isSpecialOperande accepts.
   */
  LAST_PLAYED     ("LAST_PLAYED", "Dernier joués", null),
  NEVER_PLAYED    ("NEVER_PLAYED", "Jamais joués", null),
  PLAYED          ("PLAYED", "Déjà joués", "getPlayCount"),
  NOT_PLAYED_SINCE("NOT_PLAYED_SINCE", "Dernière fois joués (jours)", "getDaysNumberSinceLastPlayed"),
  /**
   * UNKNOWN is the fallback that getOperande returns when no key matches. It belongs to no group
   * and no media type list, so every is... test returns false for it.
   */
  UNKNOWN         ("", "", null);
  
  /**
   * Key that getOperande compares against, case-sensitively, with String.equals.
   */
  private String    value;
  /**
   * Label returned by toString, so text built by concatenating a constant, as getHTMLDescription
   * does, shows this label and not the key.
   */
  private String    libelle;
  /**
   * Name of the media getter tied to this property; it is null for LAST_PLAYED, NEVER_PLAYED and
   * UNKNOWN.
   */
  private String    methodName;
  
  /**
   * Searchable constants in declaration order, without UNKNOWN, so getOperande can yield UNKNOWN
   * only through its fallback.
   */
  private static DynaParam[] params = {ARTIST, ALBUM, TRACK, GENRE, DIRECTOR, TITLE, LAST_PLAYED, NEVER_PLAYED, PLAYED, NOT_PLAYED_SINCE };
  
// ********************************************************************************************************************
  /** constructeur par défaut. <br>
   *  
   */
  private DynaParam ()
  {
  }

// ********************************************************************************************************************
  /** constructeur avec valeur, libellé et nom de la méthode d'accès. <br>
   *  
   */
  private DynaParam (String value, String libelle, String methodName)
  {
    this.value = value;
    this.libelle = libelle;
    this.methodName = methodName;
  }

  /**
   * @return Returns the value.
   */
  public String getValue ()
  {
    return this.value;
  }
  
  /**
   * @param value
   *          The value to set.
   */
  public void setValue (String value)
  {
    // Each enum constant is one shared instance, so a new key changes what getOperande matches for
    // every user of the constant.
    this.value = value;
  }

  /**
   * @return Returns the libelle.
   */
  public String getLibelle ()
  {
    return this.libelle;
  }
  
  /**
   * @param libelle
   *          The libelle to set.
   */
  public void setLibelle (String libelle)
  {
    this.libelle = libelle;
  }

// ********************************************************************************************************************
/** renvoie une DynaParam correspondant à la chaine de caractère passée en paramètre. 
 */
  public static DynaParam getOperande (String name)
  {
    // Linear scan where the first match wins. getOperande("ARTIST") gives ARTIST, while "artist"
    // or null matches no key and falls through to UNKNOWN.
    for (DynaParam par : params)
    {
      if (par.getValue().equals(name))
        return par;
    }
    
    return UNKNOWN;
  }
  
// ********************************************************************************************************************
  /** Renvoie true si l'opérande est de type Litteral
  */
  public boolean isLitteralOperande ()
  {
    // Literal operands are ARTIST, ALBUM, GENRE, DIRECTOR and TITLE, which together with the
    // numeric and special groups cover all ten entries of params.
    boolean retour = false;
    if (this.equals (ARTIST)) retour = true;
    else if (this.equals(ALBUM)) retour = true;
    else if (this.equals (GENRE)) retour = true;
    else if (this.equals (DIRECTOR)) retour = true;
    else if (this.equals (TITLE)) retour = true;

    return retour;
  }

// ********************************************************************************************************************
  /** Renvoie true si l'opérande est de type numérique
  */
  public boolean isNumericOperande ()
  {
    boolean retour = false;
    // Numeric operands are TRACK, PLAYED and NOT_PLAYED_SINCE, whose accessors are getNumber,
    // getPlayCount and getDaysNumberSinceLastPlayed.
    if (this.equals (TRACK)) retour = true;
    else if (this.equals(PLAYED)) retour = true;
    else if (this.equals (NOT_PLAYED_SINCE)) retour = true;

    return retour;
  }
  
  /** Renvoie true si l'opérande est spéciale
  */
  public boolean isSpecialOperande ()
  {
    boolean retour = false;
    // Special operands are exactly the two searchable constants that have no accessor name.
    if (this.equals(LAST_PLAYED)) retour = true;
    else if (this.equals(NEVER_PLAYED)) retour = true;
    
    return retour;
  }

// ********************************************************************************************************************
  /** Renvoie true si le paramètre est un paramètre music
   */
  public boolean isMusicParam ()
  {
    boolean retour = false;

    // Every searchable constant except DIRECTOR counts as music, and getMusicParam lists the same
    // nine members.
    if (this.equals (ARTIST)) retour = true;
    else if (this.equals (ALBUM)) retour = true;
    else if (this.equals (TRACK)) retour = true;
    else if (this.equals (GENRE)) retour = true;
    else if (this.equals (TITLE)) retour = true;
    else if (this.equals (LAST_PLAYED)) retour = true;
    else if (this.equals (NEVER_PLAYED)) retour = true;
    else if (this.equals (PLAYED)) retour = true;
    else if (this.equals (NOT_PLAYED_SINCE)) retour = true;
    
    return retour;
  }
  
// ********************************************************************************************************************
  /** Renvoie les DynaParam musicaux
   */
  private static DynaParam[] getMusicParam ()
  {
    // Same nine members as isMusicParam, in the same order; this order is what
    // getDynaParamFor("MUSIC") returns.
    ArrayList<DynaParam> al = new ArrayList<DynaParam> ();
    al.add (ARTIST);
    al.add (ALBUM);
    al.add (TRACK);
    al.add (GENRE); 
    al.add (TITLE);
    al.add (LAST_PLAYED);
    al.add (NEVER_PLAYED);
    al.add (PLAYED);
    al.add (NOT_PLAYED_SINCE);
    
    // Passing an empty array makes toArray allocate a new DynaParam[] of the list's size, so each
    // call returns a fresh array.
    DynaParam[] mp = {};
    return al.toArray (mp);
  }
  
// ********************************************************************************************************************
  public boolean isPhotoParam ()
  {
    boolean retour = false;
    // Photo excludes ARTIST, TRACK and DIRECTOR and keeps ALBUM, GENRE, TITLE and the four
    // play-history constants.
    if (this.equals (TITLE)) retour = true;
    else if (this.equals (ALBUM)) retour = true;
    else if (this.equals (GENRE)) retour = true;
    else if (this.equals (LAST_PLAYED)) retour = true;
    else if (this.equals (NEVER_PLAYED)) retour = true;
    else if (this.equals (PLAYED)) retour = true;
    else if (this.equals (NOT_PLAYED_SINCE)) retour = true;
    
    return retour;
  }
  
// ********************************************************************************************************************
  /** Renvoie les DynaParam PHOTO
   */
  private static DynaParam[] getPhotoParam ()
  {
    ArrayList<DynaParam> al = new ArrayList<DynaParam> ();
    // Same seven members as isPhotoParam, ordered ALBUM, GENRE, TITLE, then play history.
    al.add (ALBUM);
    al.add (GENRE); 
    al.add (TITLE);
    al.add (LAST_PLAYED);
    al.add (NEVER_PLAYED);
    al.add (PLAYED);
    al.add (NOT_PLAYED_SINCE);
    
    DynaParam[] mp = {};
    return al.toArray (mp);
  }

// ********************************************************************************************************************
  public boolean isFilmParam ()
  {
    boolean retour = false;
    // Film takes DIRECTOR in place of ALBUM: DIRECTOR, GENRE, TITLE and the four play-history
    // constants.
    if (this.equals (DIRECTOR)) retour = true;
    else if (this.equals (GENRE)) retour = true;
    else if (this.equals (TITLE)) retour = true;
    else if (this.equals (LAST_PLAYED)) retour = true;
    else if (this.equals (NEVER_PLAYED)) retour = true;
    else if (this.equals (PLAYED)) retour = true;
    else if (this.equals (NOT_PLAYED_SINCE)) retour = true;
    
    return retour;
  }

// ********************************************************************************************************************
  /** Renvoie les DynaParam FILM
   */
  private static DynaParam[] getFilmParam ()
  {
    ArrayList<DynaParam> al = new ArrayList<DynaParam> ();
    al.add (DIRECTOR);
    al.add (GENRE); 
    al.add (TITLE);
    al.add (LAST_PLAYED);
    al.add (NEVER_PLAYED);
    al.add (PLAYED);
    al.add (NOT_PLAYED_SINCE);
    
    DynaParam[] mp = {};
    return al.toArray (mp);
  }

// ********************************************************************************************************************
  public boolean isWebClipParam ()
  {
    boolean retour = false;
    // Web clip keeps TITLE, GENRE, ARTIST and the four play-history constants.
    if (this.equals (TITLE)) retour = true;
    else if (this.equals (GENRE)) retour = true;
    else if (this.equals (ARTIST)) retour = true;
    else if (this.equals (LAST_PLAYED)) retour = true;
    else if (this.equals (NEVER_PLAYED)) retour = true;
    else if (this.equals (PLAYED)) retour = true;
    else if (this.equals (NOT_PLAYED_SINCE)) retour = true;
    
    return retour;
  }
  
// ********************************************************************************************************************
  /** Renvoie les DynaParam WEBCLIP
   */
  private static DynaParam[] getWebClipParam ()
  {
    ArrayList<DynaParam> al = new ArrayList<DynaParam> ();
    // Same members as isWebClipParam, but with ARTIST listed first.
    al.add (ARTIST);
    al.add (TITLE); 
    al.add (GENRE);
    al.add (LAST_PLAYED);
    al.add (NEVER_PLAYED);
    al.add (PLAYED);
    al.add (NOT_PLAYED_SINCE);
    
    DynaParam[] mp = {};
    return al.toArray (mp);
  }

// ********************************************************************************************************************
  /** renvoie la liste des dyna param en fonction du type de média fourni en paramètre ("FILM", "MUSIC", "PHOTO" ou "WEBCLIP").
   *  Renvoie null pour tout autre type.
   */
  public static DynaParam[] getDynaParamFor (String type)
  {
    DynaParam[] retour = (DynaParam[]) null;
    
    // The type must match exactly and in upper case, so "music" returns null. A null type throws
    // NullPointerException at type.equals.
    if (type.equals("FILM")) retour = getFilmParam ();
    else if (type.equals("MUSIC")) retour = getMusicParam ();
    else if (type.equals("PHOTO")) retour = getPhotoParam ();
    else if (type.equals("WEBCLIP")) retour = getWebClipParam ();
    
    return retour;
  }
  
// ********************************************************************************************************************
  public String toString ()
  {
    // Returns the label, not the key, so lists and text built from constants show, for example,
    // "Numéro de piste" for TRACK.
    return getLibelle ();
  }

  /** renvoie le nom de la méthode d'accès à la propriété du média
  */
  public String getMethodName ()
  {
    return this.methodName;
  }
  
  /**
   * @param methodName
   *          The methodName to set.
   */
  public void setMethodName (String methodName)
  {
    this.methodName = methodName;
  }

}
