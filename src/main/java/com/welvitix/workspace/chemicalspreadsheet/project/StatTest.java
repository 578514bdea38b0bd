/*
 * Checks Cmu's regularized incomplete beta function and F-distribution tail probability against
 * fixed reference values, including the endpoints and an extreme F.
 */
package com.welvitix.workspace.chemicalspreadsheet.project;

import com.welvitix.chemicalsample.Cmu;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

public class StatTest extends TestCase
{
  private ProjectWindow projectWindow;
  private String basePath;
  
   
  public StatTest(String name)
  {
    super(name);
  }

  @Override
  protected void setUp() throws Exception
  {
     super.setUp();
  }

  @Override
  protected void tearDown() throws Exception
  {
    super.tearDown();
  }
  
  public void testincompleteBeta() throws Exception
  {
    // With a = b = 0.5 the distribution is symmetric, so x = 0.5 gives 0.5, while x = 0 and x = 1
    // give the bounds 0 and 1.
    double result = Cmu.incompleteBeta(0.5, 0.5, 0.5);
    Assert.assertEquals(result, 0.5, 0.0001);
    
    result = Cmu.incompleteBeta(0.5, 0.5, 0.0);
    Assert.assertEquals(result, 0.0, 0.000001);

    result = Cmu.incompleteBeta(0.5, 0.5, 1.0);
    Assert.assertEquals(result, 1.0, 0.000001);
  
    // For a = 1 the result is 1 - (1 - x)^b, here 1 - 0.8^3 = 0.488.
    result = Cmu.incompleteBeta(1.0, 3.0, 0.2);
    Assert.assertEquals(result, 0.488, 0.000001);

    result = Cmu.incompleteBeta(0.5, 5.0, 0.2);
    Assert.assertEquals(result, 0.8550724, 0.000001);

    // The previous result is fed back as x, so this check also depends on the value just asserted.
    double result2 = Cmu.incompleteBeta(5.0, 0.5, result);
    Assert.assertEquals(result2, 0.22214358, 0.000001);

  }

  public void testFDistributionProbability() throws Exception
  {
    // An F of 0 gives 1 and a huge F gives 0, so the function returns the probability of exceeding
    // F for the given numerator and denominator degrees of freedom.
    double result = Cmu.FDistributionProbability(18.1039, 3, 26);
    Assert.assertEquals(0.01746, result, 0.0001);
    
    result =  Cmu.FDistributionProbability(0.0, 8, 18);
    Assert.assertEquals(1.0, result, 0.0001);

    result =  Cmu.FDistributionProbability(9.9e+99, 8, 18);
    Assert.assertEquals(0.0, result, 0.0001);

    result =  Cmu.FDistributionProbability(0.6978, 8, 18);
    Assert.assertEquals(0.7507, result, 0.0001);
  }

  public static void main(String[] args)
  {
    TestRunner.run(StatTest.class);
  }

}
