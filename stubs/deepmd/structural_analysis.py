"""Stand-in for the DeePMD plug-in's structural_analysis.py (outside code no registry serves).

Chooses the structures of the ASE database (--dataset_path) to label with DFT in this iteration:
each structure is described by its sorted interatomic distances (ASE), and up to
--max_dft_per_iter of the structures without a DFT result are picked by farthest-point sampling
from those already calculated, so the picked ones differ most from each other and from the
labelled data. The others without a DFT result are marked not to remain. The choice is written to
results.db (a copy of the database; the program accepts it by copying it back) and shown in
structural_analysis_before.png and structural_analysis_after.png: the structures on the two
principal components of their descriptors, coloured by --dim3_key where stored. The real script
describes structures with the trained model (--model_path); the stand-in uses it only to say
whether one is there.
"""
import argparse
import os
import shutil
import sys

import ase.db
import matplotlib
import numpy as np

matplotlib.use("Agg")
import matplotlib.pyplot as plt  # noqa: E402

parser = argparse.ArgumentParser()
parser.add_argument("--model_path", default="frozen_model.pb")
parser.add_argument("--dataset_path", required=True)
parser.add_argument("--dim3_key", default="energy")
parser.add_argument("--max_dft_per_iter", type=int, required=True)
args = parser.parse_args()

if not os.path.isfile(args.dataset_path):
    print("no ASE database %s" % args.dataset_path, file=sys.stderr)
    sys.exit(2)
print("model %s: %s" % (args.model_path, "found" if os.path.isfile(args.model_path) else "none yet, distances only"))
shutil.copyfile(args.dataset_path, "results.db")
db = ase.db.connect("results.db")
rows = list(db.select())
if not rows:
    print("the database holds no structure", file=sys.stderr)
    sys.exit(1)

descriptors = [np.sort(row.toatoms().get_all_distances(mic=row.pbc.any())[np.triu_indices(row.natoms, 1)])
               for row in rows]
width = max(len(d) for d in descriptors)
X = np.array([np.pad(d, (0, width - len(d))) for d in descriptors])
calculated = [row.get("energy") is not None for row in rows]

# farthest-point sampling among the structures without a DFT result
chosen = [i for i, c in enumerate(calculated) if c]
candidates = [i for i, c in enumerate(calculated) if not c]
picked = []
while candidates and len(picked) < args.max_dft_per_iter:
    if chosen:
        dist = [min(np.linalg.norm(X[i] - X[j]) for j in chosen) for i in candidates]
        best = candidates[int(np.argmax(dist))]
    else:
        best = min(candidates, key=lambda i: np.linalg.norm(X[i] - X.mean(axis=0)))
    picked.append(best)
    chosen.append(best)
    candidates.remove(best)

for i, row in enumerate(rows):
    if not calculated[i]:
        db.update(row.id, remain=i in picked)
print("structures: %d, with DFT results: %d, selected for DFT: %d, discarded: %d"
      % (len(rows), sum(calculated), len(picked), len(candidates)))

# the two principal components of the descriptors
centered = X - X.mean(axis=0)
if len(rows) > 1 and np.any(centered):
    _, _, vt = np.linalg.svd(centered, full_matrices=False)
    pc = centered @ vt[:2].T
    if pc.shape[1] < 2:
        pc = np.column_stack([pc, np.zeros(len(rows))])
else:
    pc = np.zeros((len(rows), 2))
colour = [row.get(args.dim3_key) for row in rows]
colour = colour if all(c is not None for c in colour) else None


def plot(name, title, marked):
    fig, ax = plt.subplots(figsize=(6, 5))
    points = ax.scatter(pc[:, 0], pc[:, 1], c=colour, s=30)
    if colour is not None:
        fig.colorbar(points, label=args.dim3_key)
    if marked:
        ax.scatter(pc[marked, 0], pc[marked, 1], s=120, facecolors="none", edgecolors="red",
                   label="selected for DFT")
        ax.legend()
    ax.set_xlabel("PC 1")
    ax.set_ylabel("PC 2")
    ax.set_title(title)
    fig.savefig(name)
    plt.close(fig)


plot("structural_analysis_before.png", "Structures (%d)" % len(rows), [])
plot("structural_analysis_after.png", "Selected for DFT (%d)" % len(picked), picked)
print("wrote results.db, structural_analysis_before.png, structural_analysis_after.png")
