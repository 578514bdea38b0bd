/*
 * Wraps ConditionsPanelProvider. The constructor creates the provider and loads the shared sidebar
 * image into UIManager, show builds and displays the wizard, and isFinished reports whether the
 * provider's finish step has completed.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.modelbuilders.ModelBuilder;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;

/**
 * クラス <code>ConditionsWizard</code> には、
 * MD計算の条件についてのWizardとその管理の機能を実装する。
 *
 */
public class ConditionsWizard {

	//-------------------------------------------------------------------------
	// クラスフィールド
	//-------------------------------------------------------------------------
	private static Logger log = LogManager.getLogger(ModelBuilder.class);
	
	/**
	 * Shared by all instances. It stays null if reading fails, so each later construction tries to
	 * load the image again.
	 */
	private static BufferedImage wizardImg; 
	
	//-------------------------------------------------------------------------
	// インスタンスフィールド
	//-------------------------------------------------------------------------
	private ConditionsPanelProvider panelProvider;

	//-------------------------------------------------------------------------
	// コンストラクター
	//-------------------------------------------------------------------------	
	public ConditionsWizard(JFrame owner, ChemicalSample cs) {
		panelProvider = new ConditionsPanelProvider(owner, cs);
		if(wizardImg == null) {
			try {
				wizardImg = ImageIO.read(this.getClass().getResource("/com/welvitix/modelbuilders/images/wizard_image.png"));
				// Registers the image under the UIManager key "wizard.sidebar.image" for wizards
				// shown afterwards.
				UIManager.put("wizard.sidebar.image", wizardImg);
			} catch(IOException ioe) {
				log.error("Cannot load wizard sidebar image", ioe);
			}
		}
	}
	
	//-------------------------------------------------------------------------
	// メソッド
	//-------------------------------------------------------------------------

	/**
	 * ウィザードを表示する。
	 */
	public void show() {
		// A new Wizard is built from the same provider on each call.
		Wizard wiz = panelProvider.createWizard();
		WizardDisplayer.showWizard(wiz);
	}

	/**
	 * パネル類の設定が終了したか否かを返す。
	 * 
	 * @return 設定が終了したかどうか
	 */
	public boolean isFinished() {
		// Only true after finish has stored the edited conditions in the sample.
		return panelProvider.isFinished();
	}
}
