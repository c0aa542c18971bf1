package yo.nativeland.village.cat

import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import yo.nativeland.village.TestVillage

/** Each village command that starts a cat scene runs it to its end (the scenes with grandma: GrandmaPairScenesTest). */
class CatScenesTest {
    @After
    fun tearDown() = TestVillage.disposeAll()

    @Test
    fun theRoofSceneRunsToItsEnd() = assertTrue(CatScripts.runsToItsEnd("cat_roof", "CatRoofLife"))

    @Test
    fun theCatInBootsRunsToItsEnd() = assertTrue(CatScripts.runsToItsEnd("cat_boots", "CatInBoots"))

    @Test
    fun theTestSceneDrinksTheMilkToTheEnd() = assertTrue(CatScripts.runsToItsEnd("test_cat", "CatDrinkMilk"))

    @Test
    fun theUfoAbductionRunsToItsEnd() = assertTrue(CatScripts.runsToItsEnd("ufo_cat", "abduction"))

    @Test
    fun theCatFightRunsToItsEnd() = assertTrue(CatScripts.runsToItsEnd("cat_fight", "CatFight"))
}
