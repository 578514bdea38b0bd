package com.welvitix.workspace.md.analysis;

import com.welvitix.math.Vertex3D;

import java.util.ArrayList;

/**
 * A polygon held as an ordered list of vertices.
 */
public class Face {

    private ArrayList<Vertex3D> vertices;

    public Face() {
	// default capacity
	this(10);
    }

    public Face(int numVertex) {

	vertices = new ArrayList<Vertex3D>(numVertex);
    }

    public void clear() {
	vertices.clear();
    }
    
    public int getNumVertex()
    {
	return vertices.size();
    }

    public void addVertex(Vertex3D newVertex)
    {
	vertices.add(newVertex);
    }
    
    public Vertex3D vertex(int index)
    {
	return vertices.get(index);
    }

    /**
     * Reorders the vertices so they run around the face. Vertex 0 keeps its place, and vcenter
     * fixes the turning direction.
     */
    public void sortVertices(Vertex3D vcenter) {

	Vertex3D vec;
	final double PI = Math.acos(-1.0);

	Vertex3D centroid = new Vertex3D();

	int numVertex = vertices.size();

	// Three or fewer vertices are left unchanged, since any order of three points already forms a
	// cycle.
	if (numVertex > 3) {

	    double[] rad = new double[numVertex];

	    // compute face's centroid coordinates and initialize angle values
	    int i;
	    for (i = 0; i < numVertex; i++) {

		centroid.add(vertices.get(i));

		rad[i] = 0;
	    }
	    // The centroid is the mean of the vertices, e.g. the sum of four points divided by 4.
	    centroid.divideBy(numVertex);

	    // create crucial vectors for computing rotation angles
	    Vertex3D reference = Vertex3D.subtract(vertices.get(0), centroid);
	    // nvec points from vcenter to vertex 0. Its sign against each cross product turns the 0..π
	    // angle into a full turn.
	    Vertex3D nvec = Vertex3D.subtract(vertices.get(0), vcenter);

	    // for next vertices, compute their angles and store along side them
	    for (i = 1; i < numVertex; i++) {

		vec = Vertex3D.subtract(vertices.get(i), centroid);

		// compute rotation angle with respect to the reference vector		
		rad[i] = Math.acos(Vertex3D.calcScalarProduct(reference, vec) / (reference.getAbsolute() * vec.getAbsolute()));

		if (rad[i] > PI) {
		    rad[i] = (2 * PI) - rad[i];
		}

		// adjust angle sign
		vec = Vertex3D.calcVectorProduct(reference, Vertex3D.subtract(vertices.get(i), centroid));

		// compute scalar product between vector product and center vector
		double nip = Vertex3D.calcScalarProduct(nvec, vec);

		// if it is less than zero, change angle sign
		if (nip < 0) {
		    rad[i] = (2 * PI) - rad[i];
		}
	    }

	    // deal with vertices having the same polar angles
	    // find the vertex, which has the following angle minimal
	    double temp = rad[1];
	    // The vertex with the smallest turn after vertex 0 becomes vertex 1, so the edge from 0 to
	    // 1 serves as the new reference.
	    int itemp = 1;
	    for (i = 2; i < numVertex; i++) {
		if (rad[i] < temp) {
		    temp = rad[i];
		    itemp = i;
		}
	    }
	    // swap the initially first vertex with this new one
	    if (itemp != 1) {
		// swap vertices
		vec = vertices.get(1);
		vertices.set(1, vertices.get(itemp));
		vertices.set(itemp, vec);
	    }

	    // re-compute angles of the remaining vertices with respect
	    // to a newly found vector
	    reference = Vertex3D.subtract(vertices.get(1), vertices.get(0));
	    // These are angles at vertex 0 between edge 0→1 and edge 0→i. For a convex face they grow
	    // steadily around the polygon.
	    for (i = 2; i < numVertex; i++) {

		vec = Vertex3D.subtract(vertices.get(i), vertices.get(0));

		rad[i] = Math.acos(Vertex3D.calcScalarProduct(reference, vec) / (reference.getAbsolute() * vec.getAbsolute()));

	    }

	    // sort all the vertices according to increasing rotation angles
	    for (i = 2; i < numVertex - 1; i++) {
		for (int j = i + 1; j < numVertex; j++) {
		    if (rad[j] < rad[i]) {
			// swap vertices
			vec = vertices.get(i);
			vertices.set(i, vertices.get(j));
			vertices.set(j, vec);

			// swap rotation angles
			temp = rad[i];
			rad[i] = rad[j];
			rad[j] = temp;
		    }
		}
	    }
	}
    }
}
