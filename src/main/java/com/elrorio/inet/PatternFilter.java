package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.regex.Perl5RegexFactory;
import com.elrorio.util.regex.Regex;

/**
 * A regular expression filter that associates a pattern with a description.
 * Equality and hash code depend on the pattern only.
 */
final class PatternFilter
{

  /**
   * Creates a PatternFilter with the specified pattern and description.
   *
   * @param pattern a regular expression
   * @param description a description of the pattern
   * @throws IllegalArgumentException if pattern is not a valid regular expression or description is null
   */
  public PatternFilter(String pattern, String description)
  {
    try {
      this.pattern = pattern;
      regex = (new Perl5RegexFactory()).create(this.pattern);
      Assert.notNull(description);
      this.description = description;
    } catch(Exception x) {
      throw new IllegalArgumentException(x.getMessage());
    }
  }

  /**
   * return regex pattern
   */
  public String getPattern()
  {
    return pattern;
  }

  /**
   * return pattern description
   */
  public String getDescription()
  {
    return description;
  }

  /** Returns true if the given String matches this PatternFilter's regular expression. */
  public boolean matches(String text)
  {
    return regex.matches(text);
  }

  /**
   * @return true if obj is a PatternFilter with the same pattern
   */
  public boolean equals(Object obj)
  {
    if(this == obj)
      return true;
      if(obj == null || getClass() != obj.getClass())
      return false;

    PatternFilter other = (PatternFilter)obj;

    if(!pattern.equals(other.pattern))
      return false;
    return true;
  }

  public int hashCode()
  {
    return pattern.hashCode();
  }

  private final String pattern;
  private final Regex regex;
  private final String description;
}
