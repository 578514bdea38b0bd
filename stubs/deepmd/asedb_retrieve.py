"""Stand-in for the DeePMD plug-in's asedb_retrieve.py (outside code no registry serves).

Prints the structure stored in row ROWID of the ASE database DB as XYZ on standard output.
The work is ASE's (ase.db, ase.io).
Usage: asedb_retrieve.py DB ROWID
"""
import sys

import ase.db
import ase.io

atoms = ase.db.connect(sys.argv[1]).get_atoms(id=int(sys.argv[2]))
ase.io.write(sys.stdout, atoms, format="xyz", comment="row %s" % sys.argv[2])
