/*
 * Holds target physical properties for parameter optimization, where a NaN target marks a property
 * as disabled and any other value enables it. Every method walks the same properties in the same
 * order and skips disabled ones. getEnabledLabels and getEnabledValues return matching arrays,
 * calculateDifference sums absolute deviations, isDifferenceWithinAccuracy checks relative
 * deviations against per-property accuracies, and calculateOptimizationTreshold turns those
 * accuracies into an absolute sum. The cell lengths a, b and c share one accuracy, and the three
 * angles share another.
 */
package com.welvitix.workspace.md.paramopt;

import com.welvitix.chemicalsample.PhysicalProperties;
import com.welvitix.workspace.md.ResourceManager;

import java.util.ArrayList;

public class TargetPhysicalProperties extends PhysicalProperties {

   /**
    * Relative accuracies, as fractions of the target value; one left unset stays 0.0, which for a
    * positive target only an exact match meets.
    */
   private double densityAccuracy;
   private double isoComprAccuracy;
   private double staticDieAccuracy;
   private double shearViscoAccuracy;
   private double selfDiffAccuracy;
   private double abcAccuracy;
   private double alphaBetaGammaAccuracy;

   /**
    * Only the periodic-boundary flag is set here; the target values are inherited fields.
    */
   public TargetPhysicalProperties( boolean pbcWereUsed ) {
      setPBCWereUsed( pbcWereUsed );
   }

   public void setDensityAccuracy( double densityAccuracy ) {
      this.densityAccuracy = densityAccuracy;
   }

   public void setIsoComprAccuracy( double isoComprAccuracy ) {
      this.isoComprAccuracy = isoComprAccuracy;
   }

   public void setStaticDieAccuracy( double staticDieAccuracy ) {
      this.staticDieAccuracy = staticDieAccuracy;
   }

   public void setShearViscoAccuracy( double shearViscoAccuracy ) {
      this.shearViscoAccuracy = shearViscoAccuracy;
   }

   public void setSelfDiffAccuracy( double selfDiffAccuracy ) {
      this.selfDiffAccuracy = selfDiffAccuracy;
   }

   public void setAbcAccuracy( double abcAccuracy ) {
      this.abcAccuracy = abcAccuracy;
   }

   public void setAlphaBetaGammaAccuracy( double alphaBetaGammaAccuracy ) {
      this.alphaBetaGammaAccuracy = alphaBetaGammaAccuracy;
   }

   public String[] getEnabledLabels() {
      ArrayList< String > labels = new ArrayList<>();
      // Labels follow the fixed order used by getEnabledValues, so index i in both arrays refers
      // to the same property.
      if( !Double.isNaN( density ) ) {
         labels.add( ResourceManager.getString( "ANA_COND_PHYSPROP_DENSITY" ) );
      }
      if( !Double.isNaN( isothermalCompressibility ) ) {
         labels.add( ResourceManager.getString( "ANA_COND_PHYSPROP_ISOTHERMAL" ) );
      }
      if( !Double.isNaN( staticDielectricConstant ) ) {
         labels.add( ResourceManager.getString( "ANA_COND_PHYSPROP_STAT_DIELE_CONST" ) );
      }
      if( !Double.isNaN( shearViscosity ) ) {
         labels.add( ResourceManager.getString( "ANA_COND_PHYSPROP_SHEAR" ) );
      }
      // Self-diffusion contributes at most one label, however many entries are enabled.
      if( selfDiffusionCoefficient != null ) {
         for( int i = 0; i < selfDiffusionCoefficient.length; i++ ) {
            if( !Double.isNaN( selfDiffusionCoefficient[i] ) ) {
               labels.add( ResourceManager.getString( "ANA_COND_PHYSPROP_SELF_DIFF_COEFF" ) );
               break;
            }
         }
      }
      if( !Double.isNaN( a ) ) {
         labels.add( ResourceManager.getString( "ANA_COND_PHYSPROP_CRYSTALLCELL_A" ) );
      }
      if( !Double.isNaN( b ) ) {
         labels.add( ResourceManager.getString( "ANA_COND_PHYSPROP_CRYSTALLCELL_B" ) );
      }
      if( !Double.isNaN( c ) ) {
         labels.add( ResourceManager.getString( "ANA_COND_PHYSPROP_CRYSTALLCELL_C" ) );
      }
      if( !Double.isNaN( alpha ) ) {
         labels.add( ResourceManager.getString( "ANA_COND_PHYSPROP_ALPHA" ) );
      }
      if( !Double.isNaN( beta ) ) {
         labels.add( ResourceManager.getString( "ANA_COND_PHYSPROP_BETA" ) );
      }
      if( !Double.isNaN( gamma ) ) {
         labels.add( ResourceManager.getString( "ANA_COND_PHYSPROP_GAMMA" ) );
      }

      return labels.toArray( new String[labels.size()] );
   }

   public double[] getEnabledValues( PhysicalProperties source ) {
      ArrayList< Double > values = new ArrayList<>();
      if( !Double.isNaN( density ) ) {
         values.add( source.getDensity() );
      }
      if( !Double.isNaN( isothermalCompressibility ) ) {
         values.add( source.getIsothermalCompressibility() );
      }
      if( !Double.isNaN( staticDielectricConstant ) ) {
         values.add( source.getStaticDielectricConstant() );
      }
      if( !Double.isNaN( shearViscosity ) ) {
         values.add( source.getShearViscosity() );
      }
      // Only the first enabled self-diffusion entry is reported, read from source at the same
      // index; with targets {NaN, 2.0}, source's entry 1 is used.
      if( selfDiffusionCoefficient != null ) {
         for( int i = 0; i < selfDiffusionCoefficient.length; i++ ) {
            if( !Double.isNaN( selfDiffusionCoefficient[i] ) ) {
               values.add( source.getSelfDiffusionCoefficient()[i] );
               break;
            }
         }
      }
      if( !Double.isNaN( a ) ) {
         values.add( source.getA() );
      }
      if( !Double.isNaN( b ) ) {
         values.add( source.getB() );
      }
      if( !Double.isNaN( c ) ) {
         values.add( source.getC() );
      }
      if( !Double.isNaN( alpha ) ) {
         values.add( source.getAlpha() );
      }
      if( !Double.isNaN( beta ) ) {
         values.add( source.getBeta() );
      }
      if( !Double.isNaN( gamma ) ) {
         values.add( source.getGamma() );
      }

      double[] result = new double[values.size()];
      for( int i = 0; i < result.length; i++ ) {
         result[i] = values.get( i );
      }

      return result;
   }

   /**
    * Sets every target to NaN, which disables them all; selfDiffusionCoefficient must be non-null
    * here and in the methods below, since its length is read without a check.
    */
   public void disableAll() {
      density = Double.NaN;
      isothermalCompressibility = Double.NaN;
      staticDielectricConstant = Double.NaN;
      shearViscosity = Double.NaN;
      for( int i = 0; i < selfDiffusionCoefficient.length; i++ ) {
         selfDiffusionCoefficient[i] = Double.NaN;
      }
      a = Double.NaN;
      b = Double.NaN;
      c = Double.NaN;
      alpha = Double.NaN;
      beta = Double.NaN;
      gamma = Double.NaN;
   }

   /**
    * True as soon as any single target, including any one self-diffusion entry, is a number.
    */
   public boolean isAnythingEnabled() {
      boolean enabled = false;
      enabled |= !Double.isNaN( density );
      enabled |= !Double.isNaN( isothermalCompressibility );
      enabled |= !Double.isNaN( staticDielectricConstant );
      enabled |= !Double.isNaN( shearViscosity );
      for( int i = 0; i < selfDiffusionCoefficient.length; i++ ) {
         enabled |= !Double.isNaN( selfDiffusionCoefficient[i] );
      }
      enabled |= !Double.isNaN( a );
      enabled |= !Double.isNaN( b );
      enabled |= !Double.isNaN( c );
      enabled |= !Double.isNaN( alpha );
      enabled |= !Double.isNaN( beta );
      enabled |= !Double.isNaN( gamma );

      return enabled;
   }

   /**
    * Sums the absolute deviations of other from every enabled target, each in its own units, so
    * properties of larger magnitude weigh more; with nothing enabled the result is 0.0.
    */
   public double calculateDifference( PhysicalProperties other ) {
      double difference = 0.0D;

      if( !Double.isNaN( density ) ) {
         difference += Math.abs( density - other.getDensity() );
      }
      if( !Double.isNaN( isothermalCompressibility ) ) {
         difference += Math.abs( isothermalCompressibility - other.getIsothermalCompressibility() );
      }
      if( !Double.isNaN( staticDielectricConstant ) ) {
         difference += Math.abs( staticDielectricConstant - other.getStaticDielectricConstant() );
      }
      if( !Double.isNaN( shearViscosity ) ) {
         difference += Math.abs( shearViscosity - other.getShearViscosity() );
      }
      // Each enabled self-diffusion entry adds its own term, unlike getEnabledValues, which
      // reports one; other's array must be at least as long as this one.
      for( int i = 0; i < selfDiffusionCoefficient.length; i++ ) {
         if( !Double.isNaN( selfDiffusionCoefficient[i] ) ) {
            difference += Math.abs( selfDiffusionCoefficient[i] - other.getSelfDiffusionCoefficient()[i] );
         }
      }
      if( !Double.isNaN( a ) ) {
         difference += Math.abs( a - other.getA() );
      }
      if( !Double.isNaN( b ) ) {
         difference += Math.abs( b - other.getB() );
      }
      if( !Double.isNaN( c ) ) {
         difference += Math.abs( c - other.getC() );
      }
      if( !Double.isNaN( alpha ) ) {
         difference += Math.abs( alpha - other.getAlpha() );
      }
      if( !Double.isNaN( beta ) ) {
         difference += Math.abs( beta - other.getBeta() );
      }
      if( !Double.isNaN( gamma ) ) {
         difference += Math.abs( gamma - other.getGamma() );
      }

      return difference;
   }

   /**
    * Every enabled property must pass; one failing check makes the result false, though the
    * remaining checks still run.
    */
   public boolean isDifferenceWithinAccuracy( PhysicalProperties other ) {
      boolean within = true;

      if( !Double.isNaN( density ) ) {
         // Relative deviation against the target: density 1.00 with accuracy 0.02 and a measured
         // 1.03 gives 0.03, which fails.
         within &= Math.abs( density - other.getDensity() ) / density <= densityAccuracy;
      }
      if( !Double.isNaN( isothermalCompressibility ) ) {
         within &= Math.abs( isothermalCompressibility - other.getIsothermalCompressibility() ) / isothermalCompressibility <= isoComprAccuracy;
      }
      if( !Double.isNaN( staticDielectricConstant ) ) {
         within &= Math.abs( staticDielectricConstant - other.getStaticDielectricConstant() ) / staticDielectricConstant <= staticDieAccuracy;
      }
      if( !Double.isNaN( shearViscosity ) ) {
         within &= Math.abs( shearViscosity - other.getShearViscosity() ) / shearViscosity <= shearViscoAccuracy;
      }
      for( int i = 0; i < selfDiffusionCoefficient.length; i++ ) {
         if( !Double.isNaN( selfDiffusionCoefficient[i] ) ) {
            within &= Math.abs( selfDiffusionCoefficient[i] - other.getSelfDiffusionCoefficient()[i] ) / selfDiffusionCoefficient[i] <= selfDiffAccuracy;
         }
      }
      if( !Double.isNaN( a ) ) {
         within &= Math.abs( a - other.getA() ) / a <= abcAccuracy;
      }
      if( !Double.isNaN( b ) ) {
         within &= Math.abs( b - other.getB() ) / b <= abcAccuracy;
      }
      if( !Double.isNaN( c ) ) {
         within &= Math.abs( c - other.getC() ) / c <= abcAccuracy;
      }
      if( !Double.isNaN( alpha ) ) {
         within &= Math.abs( alpha - other.getAlpha() ) / alpha <= alphaBetaGammaAccuracy;
      }
      if( !Double.isNaN( beta ) ) {
         within &= Math.abs( beta - other.getBeta() ) / beta <= alphaBetaGammaAccuracy;
      }
      if( !Double.isNaN( gamma ) ) {
         within &= Math.abs( gamma - other.getGamma() ) / gamma <= alphaBetaGammaAccuracy;
      }

      return within;
   }
   
   /**
    * Sums target times accuracy for each enabled property, the absolute deviation each accuracy
    * allows, giving a value on the same scale as calculateDifference; cell lengths and angles
    * count at two thirds.
    */
   public double calculateOptimizationTreshold() {
      double difference = 0.0D;

      if(!Double.isNaN( density )){
         difference += density * densityAccuracy;
      }
      if( !Double.isNaN( isothermalCompressibility ) ) {
         difference += isothermalCompressibility * isoComprAccuracy;
      }
      if( !Double.isNaN( staticDielectricConstant ) ) {
         difference += staticDielectricConstant * staticDieAccuracy;
      }
      if( !Double.isNaN( shearViscosity ) ) {
         difference += shearViscosity * shearViscoAccuracy;
      }
      for( int i = 0; i < selfDiffusionCoefficient.length; i++ ) {
         if( !Double.isNaN( selfDiffusionCoefficient[i] ) ) {
            difference += selfDiffusionCoefficient[i] * selfDiffAccuracy;
         }
      }
      if( !Double.isNaN( a ) ) {
         // For a = 10.0 with abcAccuracy 0.03, this adds 10.0 × 0.03 × 2/3 = 0.2.
         difference += a * abcAccuracy * 2.0D / 3.0D;
      }
      if( !Double.isNaN( b ) ) {
         difference += b * abcAccuracy * 2.0D / 3.0D;
      }
      if( !Double.isNaN( c ) ) {
         difference += c * abcAccuracy * 2.0D / 3.0D;
      }
      if( !Double.isNaN( alpha ) ) {
         difference += alpha * alphaBetaGammaAccuracy * 2.0D / 3.0D;
      }
      if( !Double.isNaN( beta ) ) {
         difference += beta * alphaBetaGammaAccuracy * 2.0D / 3.0D;
      }
      if( !Double.isNaN( gamma ) ) {
         difference += gamma * alphaBetaGammaAccuracy * 2.0D / 3.0D;
      }
      
      return difference;
   }
}
