"""Stand-in for the DeePMD plug-in's asedb_store.py (outside code no registry serves).

Reads one structure as XYZ from standard input and stores it in the ASE database given as the
argument (created when missing), marked to remain in the training set; prints "row ID: <id>".
The work is ASE's (ase.io, ase.db).
Usage: asedb_store.py DB
"""
import sys

import ase.db
import ase.io

atoms = ase.io.read(sys.stdin, format="xyz")
with ase.db.connect(sys.argv[1]) as db:
    row_id = db.write(atoms, remain=True)
print("row ID: %d" % row_id)
