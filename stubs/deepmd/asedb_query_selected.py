"""Stand-in for the DeePMD plug-in's asedb_query_selected.py (outside code no registry serves).

Prints "row ID: <id>" for each row of the ASE database DB that remains in the training set and
has no DFT result yet: the structures to calculate. Exits with 2 when the database cannot be read.
Usage: asedb_query_selected.py DB
"""
import os
import sys

import ase.db

if not os.path.isfile(sys.argv[1]):
    print("no ASE database %s" % sys.argv[1], file=sys.stderr)
    sys.exit(2)
for row in ase.db.connect(sys.argv[1]).select(remain=True):
    if row.get("energy") is None:
        print("row ID: %d" % row.id)
