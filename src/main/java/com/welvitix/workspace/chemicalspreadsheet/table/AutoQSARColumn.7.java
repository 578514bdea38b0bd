package com.welvitix.workspace.chemicalspreadsheet.table;
import com.welvitix.ProgressListener;
import java.util.ArrayList;

/**
 * A QSAR column that also receives progress callbacks. The two helpers here fill a caller's
 * dependents list with charged partial and hydrophobic surface area descriptor columns taken from
 * a DescriptorCache.
 */
public class AutoQSARColumn extends QSARColumn
    implements ProgressListener {

  /**
   * Adds charged partial surface area descriptors
   * @param descrCache
   * @param dependents
   * @param totalSurfaceArea
   * @param propertyName
   */
  private void addCPSADescriptors(DescriptorCache descrCache,
      ArrayList<Column> dependents,
      PropertyColumn totalSurfaceArea, String propertyName) {
    // Each descriptor is fetched from descrCache and appended to dependents in the order written.
    // A derived descriptor is always requested after its operand columns, so in dependents an
    // operand precedes every column built from it. Named operands cannot be moved below their use
    // without a compile error, but the reused propCol can, and the error would be silent.
    final String propertyOf = "chemical sample";
    String name, minimalPropertyName, constructionProcedure;
    PropertyColumn propCol;
    
    propertyName = "highest partial charge";
    minimalPropertyName = "highestPartialCharge";
    name = "PLevalHighestpchrg";
    constructionProcedure = "extract from sample";
    PropertyColumn highestPositivePartialChargeColumn = descrCache.getPropertyColumn(
        propertyOf, propertyName, minimalPropertyName,
        name, constructionProcedure);
    // The charge columns are kept in their own variables because the relative-charge and
    // charge-weighted descriptors below use them as operands.
    dependents.add(highestPositivePartialChargeColumn);

    propertyName = "lowest partial charge";
    minimalPropertyName = "lowestPartialCharge";
    name = "PLevalLowestpchrg";
    constructionProcedure = "extract from sample";
    PropertyColumn lowestNegativePartialChargeColumn = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name,
        constructionProcedure);
    dependents.add(lowestNegativePartialChargeColumn);
     
    constructionProcedure = "extract from sample";
    propertyName = "total positive partial charge";
    minimalPropertyName = "totalPositivePartialCharge";
    name = "PLevalTotalPositivepchrg";
    // The literal "chemical sample" here and in the next fetch holds the same text as propertyOf.
    PropertyColumn totalPositivePartialChargeColumn = descrCache.getPropertyColumn("chemical sample", propertyName,
        minimalPropertyName, name,
        constructionProcedure);
    dependents.add(totalPositivePartialChargeColumn);

    constructionProcedure = "extract from sample";
    propertyName = "total negative partial charge";
    minimalPropertyName = "totalNegativePartialCharge";
    name = "PLevalTotalNegativepchrg";
    PropertyColumn totalNegativePartialChargeColumn = descrCache.getPropertyColumn("chemical sample", propertyName,
        minimalPropertyName, name,
        constructionProcedure);
    dependents.add(totalNegativePartialChargeColumn);
    
    
    // Create the relative positive partial charge descriptor
    propertyName = highestPositivePartialChargeColumn
        .getPropertyName()
        + "/total positive partial charge";
    // Worked example: if the highest partial charge column reports the name "highest partial
    // charge", the derived name becomes "highest partial charge/total positive partial charge".
    // Every ratio here passes the same minimalPropertyName "transformedProperty" and the name
    // "divideBySecondProperty". Only the property name, the procedure text and the operand columns
    // tell the ratios apart.
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by total positive partial charge";
    PropertyColumn relativePositivePartialChargeColumn = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name,
        constructionProcedure,
        highestPositivePartialChargeColumn,
        totalPositivePartialChargeColumn,
        null);
    dependents.add(relativePositivePartialChargeColumn);

    
    // Create the relative negative partial charge descriptor
    propertyName = lowestNegativePartialChargeColumn
        .getPropertyName()
        + "/total negative partial charge";
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by total negative partial charge";
    PropertyColumn relativeNegativePartialChargeColumn = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name,
        constructionProcedure,
        lowestNegativePartialChargeColumn,
        totalNegativePartialChargeColumn,
        null);
    dependents.add(relativeNegativePartialChargeColumn);
    
    
    /*
     * The next set of properties focus on surface areas.
     */
    String propName;
    // These columns are declared ahead because the surface area block reads them as operands
    // several steps after they are fetched.
    PropertyColumn positiveMatrixValueColumn;
    PropertyColumn negativeMatrixValueColumn;
    PropertyColumn positiveNegativeDifferenceMatrixValueColumn;
    PropertyColumn totalChargeWeightedPartialPositiveSurfaceArea;
    PropertyColumn totalChargeWeightedPartialNegativeSurfaceArea;
    
    // Every ratio below calls totalSurfaceArea.getPropertyName(), so a null argument is replaced
    // with the total accessible surface area column from the cache. Only a column fetched here is
    // appended to dependents. A column supplied by the caller is used as an operand but is never
    // added by this method.
    if (totalSurfaceArea == null) {
      constructionProcedure = "standard procedure";
      propertyName = "total accessible surface area";
      minimalPropertyName = "totalSurfaceArea";
      name = "PLevalAccessibleSurfaceArea";
      totalSurfaceArea = descrCache.getPropertyColumn(propertyOf,
          propertyName, minimalPropertyName, name, constructionProcedure);
      dependents.add(totalSurfaceArea);
    }

    // Create the partial positive surface area descriptor
    propertyName = "partial positive surface area";
    minimalPropertyName = "partialPositiveSurfaceArea";
    name = "PLevalPartialPositiveSurfaceArea";
    constructionProcedure = "standard procedure";
    positiveMatrixValueColumn = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name,
        constructionProcedure);
    dependents.add(positiveMatrixValueColumn);

    // Create the value descriptor for total charged weighted
    // positive
    // partial surface area
    minimalPropertyName = "transformedProperty";
    // The multiplier's name is written as a literal rather than read from
    // totalPositivePartialChargeColumn. With a surface column named "partial positive surface
    // area", the result is "partial positive surface area*total positive partial charge". The name
    // goes into propName, so propertyName still holds "partial positive surface area".
    propName = positiveMatrixValueColumn
        .getPropertyName() + "*total positive partial charge";
    name = "multiplyBySecondProperty";
    constructionProcedure = "multiply by total positive partial charge";
    totalChargeWeightedPartialPositiveSurfaceArea = descrCache
        .getPropertyColumn(propertyOf,
            propName, minimalPropertyName, name,
            constructionProcedure,
            positiveMatrixValueColumn, totalPositivePartialChargeColumn,
            null);
    dependents.add(totalChargeWeightedPartialPositiveSurfaceArea);

    // Create the partial negative surface area descriptor
    propertyName = "partial negative surface area";
    minimalPropertyName = "partialNegativeSurfaceArea";
    name = "PLevalPartialNegativeSurfaceArea";
    constructionProcedure = "standard procedure";
    negativeMatrixValueColumn = descrCache.getPropertyColumn(propertyOf,
        propertyName,
        minimalPropertyName, name,
        constructionProcedure);
    dependents.add(negativeMatrixValueColumn);

    // Create the value descriptor for total charged weighted
    // negative
    // partial surface area
    minimalPropertyName = "transformedProperty";
    propName = negativeMatrixValueColumn
        .getPropertyName() + "*total negative partial charge";
    name = "multiplyBySecondProperty";
    constructionProcedure = "multiply by total negative partial charge";
    totalChargeWeightedPartialNegativeSurfaceArea = descrCache.getPropertyColumn(propertyOf, propName,
        minimalPropertyName, name,
        constructionProcedure,
        negativeMatrixValueColumn, totalNegativePartialChargeColumn,
        null);
    dependents.add(totalChargeWeightedPartialNegativeSurfaceArea);

    // Create the value descriptor for the difference between
    // positive
    // and negative matrix values
    minimalPropertyName = "transformedProperty";
    // Worked example: with operands named "partial positive surface area" and "partial negative
    // surface area", the name becomes "partial positive surface area-partial negative surface
    // area". The procedure text becomes "subtract partial negative surface area".
    propertyName = positiveMatrixValueColumn
        .getPropertyName() + "-"
        + negativeMatrixValueColumn.getPropertyName();
    name = "subtractSecondProperty";
    constructionProcedure = "subtract "
        + negativeMatrixValueColumn
            .getPropertyName();
    positiveNegativeDifferenceMatrixValueColumn = descrCache
        .getPropertyColumn(propertyOf,
            propertyName, minimalPropertyName, name,
            constructionProcedure,
            positiveMatrixValueColumn, negativeMatrixValueColumn,
            null);
    dependents.add(positiveNegativeDifferenceMatrixValueColumn);

    // Create the value descriptor for the difference between
    // total charge weighted positive and negative matrix values
    minimalPropertyName = "transformedProperty";
    // This name is built from the previous difference, so it carries two minus signs, in the form
    // "positive-negative-charge weighted negative". That difference column must therefore be
    // fetched first.
    propertyName = positiveNegativeDifferenceMatrixValueColumn
        .getPropertyName() + "-"
        + totalChargeWeightedPartialNegativeSurfaceArea.getPropertyName();
    name = "subtractSecondProperty";
    constructionProcedure = "subtract "
        + negativeMatrixValueColumn
            .getPropertyName();
    PropertyColumn differenceBetweenTotalChargeWeightedPositiveAndNegativePartialSurfaceAreas = descrCache
        .getPropertyColumn(propertyOf,
            propertyName, minimalPropertyName, name,
            constructionProcedure,
            positiveNegativeDifferenceMatrixValueColumn,
            totalChargeWeightedPartialNegativeSurfaceArea,
            null);
    dependents.add(differenceBetweenTotalChargeWeightedPositiveAndNegativePartialSurfaceAreas);

    // Create the value descriptor for the relative positivesurface
    // partial surface area
    minimalPropertyName = "transformedProperty";
    propertyName = positiveMatrixValueColumn.getPropertyName() + "/" + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    // The divisor's name is read from the column, not written as a literal. A caller-supplied
    // totalSurfaceArea therefore changes both the property name and the procedure text of every
    // ratio that divides by it.
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalPartialPositiveSurfaceAreas = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name,
        constructionProcedure,
        positiveMatrixValueColumn, totalSurfaceArea,
        null);
    dependents.add(fractionalPartialPositiveSurfaceAreas);
 
    // Create the value descriptor for the relative negativesurface
    // partial surface area
    minimalPropertyName = "transformedProperty";
    propertyName = negativeMatrixValueColumn
        .getPropertyName()
        + "/" + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalPartialNegativeSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        propertyName, minimalPropertyName,
        name, constructionProcedure,
        negativeMatrixValueColumn, totalSurfaceArea,
        null);
    dependents.add(fractionalPartialNegativeSurfaceAreas);

    // Create the value descriptor for the relative total charge
    // weighted
    // positive surface partial surface area
    minimalPropertyName = "transformedProperty";
    propertyName = totalChargeWeightedPartialPositiveSurfaceArea
        .getPropertyName()
        + "/" + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalTotalChargeWeightedPositiveSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        propertyName, minimalPropertyName,
        name, constructionProcedure,
        totalChargeWeightedPartialPositiveSurfaceArea,
        totalSurfaceArea, null);
    dependents.add(fractionalTotalChargeWeightedPositiveSurfaceAreas);

    // Create the value descriptor for the relative total charge
    // weighted
    // negative surface partial surface area
    minimalPropertyName = "transformedProperty";
    propertyName = totalChargeWeightedPartialNegativeSurfaceArea
        .getPropertyName()
        + "/" + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalTotalChargeWeightedNegativeSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        propertyName, minimalPropertyName,
        name, constructionProcedure,
        totalChargeWeightedPartialNegativeSurfaceArea,
        totalSurfaceArea, null);
    dependents.add(fractionalTotalChargeWeightedNegativeSurfaceAreas);
    
    
    
    // The plain standard-procedure descriptors from here through the weighted-area group share
    // propCol. They are only appended to dependents and are never used as operands, so overwriting
    // propCol after each add loses nothing.
    constructionProcedure = "standard procedure";
    propertyName = "abs(charge) weighted area";
    minimalPropertyName = "absChargeWeightedSurfaceArea";
    name = "PLevalAbsChargeWeightedSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    constructionProcedure = "standard procedure";
    propertyName = "charge weighted area";
    minimalPropertyName = "chargeWeightedSurfaceArea";
    name = "PLevalChargeWeightedSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    constructionProcedure = "standard procedure";
    propertyName = "charge weighted polar area";
    minimalPropertyName = "chargeWeightedPolarSurfaceArea";
    name = "PLevalChargeWeightedPolarSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    constructionProcedure = "standard procedure";
    propertyName = "charge weighted nonpolar area";
    minimalPropertyName = "chargeWeightedNonPolarSurfaceArea";
    name = "PLevalChargeWeightedNonPolarSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    // Atomic charge weighted positive and negative areas
    constructionProcedure = "standard procedure";
    // The atomic positive and negative areas keep their own variables because the difference and
    // both fractional descriptors below read them after other columns are fetched.
    propertyName = "atomic charge weighted positive area";
    minimalPropertyName = "atomicChargeWeightedPositiveSurfaceArea";
    name = "PLevalChargeWeightedPositiveSurfaceArea";
    PropertyColumn atomicChargeWeightedPositiveSurfaceArea = descrCache
        .getPropertyColumn(propertyOf,
            propertyName, minimalPropertyName, name,
            constructionProcedure);
    dependents.add(atomicChargeWeightedPositiveSurfaceArea);

    constructionProcedure = "standard procedure";
    propertyName = "atomic charge weighted negative area";
    minimalPropertyName = "atomicChargeWeightedNegativeSurfaceArea";
    name = "PLevalChargeWeightedNegativeSurfaceArea";
    PropertyColumn atomicChargeWeightedNegativeSurfaceArea = descrCache
        .getPropertyColumn(propertyOf,
            propertyName, minimalPropertyName, name,
            constructionProcedure);
    dependents.add(atomicChargeWeightedNegativeSurfaceArea);

    
    String pName;
    // Create the value descriptor for the difference between
    // atomic positive
    // and negative charge weighted accessible partial surface areas
    minimalPropertyName = "transformedProperty";
    // Worked example: with operands named "atomic charge weighted positive area" and "atomic
    // charge weighted negative area", pName becomes "atomic charge weighted positive area-atomic
    // charge weighted negative area".
    pName = atomicChargeWeightedPositiveSurfaceArea.getPropertyName()
        + "-" + atomicChargeWeightedNegativeSurfaceArea.getPropertyName();
    name = "subtractSecondProperty";
    constructionProcedure = "subtract "
        + atomicChargeWeightedNegativeSurfaceArea.getPropertyName();
    PropertyColumn differenceBetweenPosAndNegAtomicChargeWeightedPartialSurfaceAreas = descrCache.getPropertyColumn(
        propertyOf,
        pName, minimalPropertyName, name,
        constructionProcedure,
        atomicChargeWeightedPositiveSurfaceArea,
        atomicChargeWeightedNegativeSurfaceArea,
        null);
    dependents.add(differenceBetweenPosAndNegAtomicChargeWeightedPartialSurfaceAreas);

    // Create the value descriptor for the fractional atomic positive
    // charge weighted accessible surface area
    minimalPropertyName = "transformedProperty";
    // If the total column reports "total accessible surface area", pName becomes "atomic charge
    // weighted positive area/total accessible surface area". The procedure text becomes "divide by
    // total accessible surface area".
    pName = atomicChargeWeightedPositiveSurfaceArea.getPropertyName() + "/"
        + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    constructionProcedure = "divide by "
        + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalChargeWeightedPositiveSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        pName, minimalPropertyName, name,
        constructionProcedure,
        atomicChargeWeightedPositiveSurfaceArea,
        totalSurfaceArea, null);
    dependents.add(fractionalChargeWeightedPositiveSurfaceAreas);

    // Create the value descriptor for the fractional atomic negative
    // charge weighted accessible surface area
    minimalPropertyName = "transformedProperty";
    pName = atomicChargeWeightedNegativeSurfaceArea
        .getPropertyName()
        + "/" + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    constructionProcedure = "divide by "
        + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalChargeWeightedNegativeSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        pName, minimalPropertyName, name,
        constructionProcedure,
        atomicChargeWeightedNegativeSurfaceArea,
        totalSurfaceArea, null);
    dependents.add(fractionalChargeWeightedNegativeSurfaceAreas);

    constructionProcedure = "standard procedure";
    propertyName = "hydrogen donor partial surface area";
    minimalPropertyName = "hydrogenDonorPartialSurfaceArea";
    name = "PLevalHydrogenDonorPartialSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    // propCol was just reassigned to the hydrogen donor column. This ratio must be built before
    // propCol is reassigned at the acceptor step, or it would divide the wrong area. The acceptor,
    // high charge, high positive and high negative charge blocks below repeat the same
    // fetch-then-divide pairing.
    propName = propCol.getPropertyName() + "/"
        + totalSurfaceArea.getPropertyName();
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalHydrogenDonorPartialSurfaceAreas = descrCache.getPropertyColumn(propertyOf, propName,
        minimalPropertyName, name,
        constructionProcedure, propCol,
        totalSurfaceArea, null);
    dependents.add(fractionalHydrogenDonorPartialSurfaceAreas);
    
    constructionProcedure = "standard procedure";
    propertyName = "hydrogen acceptor partial surface area";
    minimalPropertyName = "hydrogenAcceptorPartialSurfaceArea";
    name = "PLevalHydrogenAcceptorPartialSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    propName = propCol.getPropertyName() + "/"
        + totalSurfaceArea.getPropertyName();
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalHydrogenAcceptorPartialSurfaceAreas = descrCache.getPropertyColumn(propertyOf, propName,
        minimalPropertyName, name,
        constructionProcedure, propCol,
        totalSurfaceArea, null);
    dependents.add(fractionalHydrogenAcceptorPartialSurfaceAreas);
    
    constructionProcedure = "standard procedure";
    propertyName = "high charge partial surface area";
    minimalPropertyName = "highChargePartialSurfaceArea";
    name = "PLevalHighChargePartialArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    propName = propCol.getPropertyName() + "/"
        + totalSurfaceArea.getPropertyName();
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalHighChargePartialSurfaceAreas = descrCache.getPropertyColumn(propertyOf, propName,
        minimalPropertyName, name,
        constructionProcedure, propCol,
        totalSurfaceArea, null);
    dependents.add(fractionalHighChargePartialSurfaceAreas);
    
    constructionProcedure = "standard procedure";
    propertyName = "high positive charge partial surface area";
    minimalPropertyName = "highPositiveChargePartialSurfaceArea";
    name = "PLevalHighPositiveChargePartialArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    propName = propCol.getPropertyName() + "/"
        + totalSurfaceArea.getPropertyName();
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalHighPositiveChargePartialSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        propName, minimalPropertyName, name,
        constructionProcedure, propCol,
        totalSurfaceArea, null);
    dependents.add(fractionalHighPositiveChargePartialSurfaceAreas);
    
    constructionProcedure = "standard procedure";
    propertyName = "high negative charge partial surface area";
    minimalPropertyName = "highNegativeChargePartialSurfaceArea";
    name = "PLevalHighNegativeChargePartialArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    propName = propCol.getPropertyName() + "/"
        + totalSurfaceArea.getPropertyName();
    minimalPropertyName = "transformedProperty";
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalHighNegativeChargePartialSurfaceAreas = descrCache.getPropertyColumn(propertyOf,
        propName, minimalPropertyName, name,
        constructionProcedure, propCol,
        totalSurfaceArea, null);
    dependents.add(fractionalHighNegativeChargePartialSurfaceAreas);
    
    
    constructionProcedure = "standard procedure";
    propertyName = "electrophilic weighted area";
    minimalPropertyName = "electrophilicWeightedSurfaceArea";
    name = "PLevalElectrophilicWeightedSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    constructionProcedure = "standard procedure";
    propertyName = "nucleophilic weighted area";
    minimalPropertyName = "nucleophilicWeightedSurfaceArea";
    name = "PLevalNucleophilicWeightedSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

    constructionProcedure = "standard procedure";
    propertyName = "radical weighted area";
    minimalPropertyName = "radicalWeightedSurfaceArea";
    name = "PLevalRadicalWeightedSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);
    
    
    constructionProcedure = "standard procedure";
    propertyName = "high electrophilic partial area";
    minimalPropertyName = "highElectrophilicPartialSurfaceArea";
    name = "PLevalHighElectrophilicPartialSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);
    
    
    constructionProcedure = "standard procedure";
    propertyName = "high nucleophilic partial area";
    minimalPropertyName = "highNucleophilicPartialSurfaceArea";
    name = "PLevalHighNucleophilicPartialSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);
    
    
    constructionProcedure = "standard procedure";
    propertyName = "high radical partial area";
    minimalPropertyName = "highRadicalPartialSurfaceArea";
    name = "PLevalHighRadicalPartialSurfaceArea";
    propCol = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name, constructionProcedure);
    dependents.add(propCol);

  }

  /**
   * Adds hydrophobic surface area descriptors
   * 
   * @param descrCache
   * @param dependents
   * @param totalSurfaceArea
   */
  private void addHSADescriptors(DescriptorCache descrCache,
      ArrayList<Column> dependents, PropertyColumn totalSurfaceArea) {

    // Same pattern as addCPSADescriptors. Every column is fetched from descrCache and appended to
    // dependents, and a derived column always comes after its operands. The hydrophobic dipole is
    // fetched before the total surface fallback, so it precedes a fetched total column in
    // dependents.
    final String propertyOf = "chemical sample";
    String name, propertyName, minimalPropertyName, constructionProcedure;

    constructionProcedure = "standard procedure";
    propertyName = "hydrophobic dipole";
    minimalPropertyName = "hydrophobicDipole";
    name = "PLevalHydrophobicDipole";
    PropertyColumn hydrophobicDipolePartialSurfaceArea = descrCache.getPropertyColumn(propertyOf, propertyName,
        minimalPropertyName, name,
        constructionProcedure);
    dependents.add(hydrophobicDipolePartialSurfaceArea);

    String propName;
    // Java passes the reference by value, so filling in a null totalSurfaceArea here never reaches
    // the caller. If a caller passes null to both this method and addCPSADescriptors, each method
    // requests the total accessible surface area column and appends it, so dependents holds it
    // twice.
    if (totalSurfaceArea == null) {
      constructionProcedure = "standard procedure";
      propertyName = "total accessible surface area";
      minimalPropertyName = "totalSurfaceArea";
      name = "PLevalAccessibleSurfaceArea";
      totalSurfaceArea = descrCache.getPropertyColumn(propertyOf,
          propertyName, minimalPropertyName, name, constructionProcedure);
      dependents.add(totalSurfaceArea);
    }

    // Create the hydrophobicity weighted area descriptor
    propertyName = "hydrophobicity weighted area";
    minimalPropertyName = "hydrophobicityWeightedSurfaceArea";
    name = "PLevalHydrophobicityWeightedSurfaceArea";
    constructionProcedure = "standard procedure";
    PropertyColumn hydrophobicityWeightedSurfaceArea = descrCache.getPropertyColumn(propertyOf,
        propertyName, minimalPropertyName,
        name, constructionProcedure);
    dependents.add(hydrophobicityWeightedSurfaceArea);

    // Create the hydrophobicity weighted positive area descriptor
    propertyName = "hydrophobicity weighted positive area";
    minimalPropertyName = "hydrophobicityWeightedPositiveSurfaceArea";
    name = "PLevalHydrophobicityWeightedPositiveSurfaceArea";
    constructionProcedure = "standard procedure";
    PropertyColumn hydrophobicityWeightedPositiveSurfaceArea = descrCache.getPropertyColumn(propertyOf,
        propertyName, minimalPropertyName,
        name, constructionProcedure);
    dependents.add(hydrophobicityWeightedPositiveSurfaceArea);

    propertyName = "hydrophobicity weighted negative area";
    minimalPropertyName = "hydrophobicityWeightedNegativeSurfaceArea";
    name = "PLevalHydrophobicityWeightedPositiveSurfaceArea";
    constructionProcedure = "standard procedure";
    PropertyColumn hydrophobicityWeightedNegativeSurfaceArea = descrCache.getPropertyColumn(propertyOf,
        propertyName, minimalPropertyName,
        name, constructionProcedure);
    dependents.add(hydrophobicityWeightedNegativeSurfaceArea);

     //Create the value descriptor for the difference between
    // positive
    // and negative matrix values
    minimalPropertyName = "transformedProperty";
    // Worked example: with operands named "hydrophobicity weighted positive area" and
    // "hydrophobicity weighted negative area", the name becomes "hydrophobicity weighted positive
    // area-hydrophobicity weighted negative area". The procedure text becomes "subtract
    // hydrophobicity weighted negative area".
    propertyName = hydrophobicityWeightedPositiveSurfaceArea.getPropertyName()
        + "-"
        + hydrophobicityWeightedNegativeSurfaceArea.getPropertyName();
    name = "subtractSecondProperty";
    constructionProcedure = "subtract "
        + hydrophobicityWeightedNegativeSurfaceArea.getPropertyName();
    PropertyColumn differenceBetweenPosAndNegAtomicHydrophobicityWeightedPartialSurfaceAreas = descrCache
        .getPropertyColumn(propertyOf,
            propertyName, minimalPropertyName,
            name, constructionProcedure,
            hydrophobicityWeightedPositiveSurfaceArea,
            hydrophobicityWeightedNegativeSurfaceArea, null);
    dependents.add(differenceBetweenPosAndNegAtomicHydrophobicityWeightedPartialSurfaceAreas);

    // Create the relativehydrophobicity weighted positive surface area
    // descriptor,
    // as divided by total surface area.
    propName = hydrophobicityWeightedPositiveSurfaceArea
        .getPropertyName()
        + "/"
        + totalSurfaceArea.getPropertyName();
    // minimalPropertyName is not reset before this ratio, so it still holds the
    // "transformedProperty" value set for the subtraction step above. If that step is moved or
    // removed, this call and the next one receive "hydrophobicityWeightedNegativeSurfaceArea"
    // instead.
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalHydrophobicityWeightedPositiveSurfaceAreas = descrCache.getPropertyColumn(
        propertyOf, propName, minimalPropertyName, name, constructionProcedure,
        hydrophobicityWeightedPositiveSurfaceArea,
        totalSurfaceArea, null);
    dependents.add(fractionalHydrophobicityWeightedPositiveSurfaceAreas);

    // Create the relativehydrophobicity weighted negative surface area
    // descriptor,
    // as divided by total surface area.
    propName = hydrophobicityWeightedNegativeSurfaceArea
        .getPropertyName()
        + "/"
        + totalSurfaceArea.getPropertyName();
    name = "divideBySecondProperty";
    constructionProcedure = "divide by " + totalSurfaceArea.getPropertyName();
    PropertyColumn fractionalHydrophobicityWeightedNegativeSurfaceAreas = descrCache.getPropertyColumn(
        propertyOf, propName, minimalPropertyName, name, constructionProcedure,
        hydrophobicityWeightedNegativeSurfaceArea,
        totalSurfaceArea, null);
    dependents.add(fractionalHydrophobicityWeightedNegativeSurfaceAreas);
  }

}
