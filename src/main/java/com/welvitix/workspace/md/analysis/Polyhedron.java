package com.welvitix.workspace.md.analysis;

import java.util.ArrayList;

/**
Polyhedron consists of several faces. A polyhedron has a coordinate number equal to the number of faces.
   A distribution in a form ( n1 n2 n3... ) means that there are n1 faces with three vertexes, n2 faces with four vertexes,... etc
The maximum number of vertex is chosen as 20 so that a polyhedron has several faces with more than 20 vertexes will be omitted.
*/

public class Polyhedron{
	

  /**
   * Indexed by vertex count, so 21 slots cover counts 0..20.
   */
  private  static final int MAX_NUM_VERTEX = 21; //3-20 vertexes are valid
  private ArrayList<Face> faces;
  private int distribution[];

  public Polyhedron(){
    faces = new ArrayList<Face>();
    distribution = new int[MAX_NUM_VERTEX];
  }

  public void addFace(Face face){
    faces.add(face);
  }

  public int getFaceNumber(){
    return faces.size();
   }

  public Face getFace(int index){
    return faces.get(index);
  }

  /**
   * Must run before getIndex and again after faces are added; otherwise the counts are stale or
   * all zero.
   */
  public void calculateDistribution(){
    for(int i = 0; i <  MAX_NUM_VERTEX; i++){

      distribution[i]=0;
    }
    for(int i = 0; i < faces.size(); i++){
      int nv = faces.get(i).getNumVertex();
      // Faces with fewer than 3 or more than 20 vertices are not counted.
      if((2 < nv)&&(nv < MAX_NUM_VERTEX)){

        distribution[nv]++;
      }
    }

  }
  /**Converting the distribution to a simple form: ( n3 n4 n5 n6 sum(others) ), where
  ni is the number of faces with i vertexes and sum(others) is the number of all faces wihe MORE THAN 6 vertexes
  */
  public String getIndex(){
    String ds[] = new String[5];//max number of components is 5

    int distover=0;
    for(int i=7; i<MAX_NUM_VERTEX; i++){
      distover+=distribution[i];
    }

    // Slots 0..3 hold the counts for faces with 3 to 6 vertices. Two triangles, three pentagons
    // and one octagon give "( 2 0 3 0 1 )".
    for (int i=0; i<4; i++){
      ds[i] = Integer.toString(distribution[i+3]);
    }

    ds[4] = Integer.toString(distover);
    String index = "( ";
    for(int i=0; i<5; i++){

      index = index+ ds[i]+" ";
    }
    index=index +")";

    return index;
  }

}
