"""Stand-in for the DeePMD plug-in's asedb_query_all.py (outside code no registry serves).

Lists every row of the ASE database DB: its id, its energy (None before a DFT result is stored),
whether a DFT result is present and whether the row remains in the training set, one line a row:
    row ID: <id> energy: <energy>\tdft_calculator_present: <True|False> remain: <True|False>
Exits with 2 when the database cannot be read.
Usage: asedb_query_all.py DB
"""
import os
import sys

import ase.db

if not os.path.isfile(sys.argv[1]):
    print("no ASE database %s" % sys.argv[1], file=sys.stderr)
    sys.exit(2)
for row in ase.db.connect(sys.argv[1]).select():
    energy = row.get("energy")
    print("row ID: %d energy: %s\tdft_calculator_present: %s remain: %s"
          % (row.id, energy, energy is not None, bool(row.get("remain", True))))
