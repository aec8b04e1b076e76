/*
 * Finds the 3D objects in the current 8- or 16-bit stack and runs the chosen statistics on their
 * centroids. setupGUI reads every option from one dialog and checks the image. It then gets the
 * objects from Counter3D and calls, in a fixed order, the mean distance to the others, a histogram
 * of pairwise centroid distances, the density of centroids in concentric spherical shells, and
 * k-means clustering. Each analysis shows its own ResultsTable, titled with the fields name and
 * img that setupGUI sets first; KMeans also needs img to size its label image.
 */
import Utilities.Counter3D;
import Utilities.Object3D;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.gui.Plot;
import ij.measure.ResultsTable;
import ij.plugin.PlugIn;
import ij.process.ImageProcessor;

import ij3d.geom.ObjectCreator3D;

import java.awt.Font;

/** Computes statistics on the 3D objects found in the current stack. */
public class StatisticsObjects3D_ implements PlugIn {
    /**
     * Title of the analysed image, set in setupGUI and appended to every table title; it stays
     * null if the analyses are called before setupGUI.
     */
    String name;
    /**
     * KMeans reads its width, height and stack size, so it must be assigned before KMeans runs.
     */
    ImagePlus img; //initial image

    /** Counts the objects above the threshold whose size lies between minSize and maxSize,
        and shows their statistics. */
    public Object3D[] GetListofObjects(ImagePlus img, int thr, int minSize, int maxSize) {
        Counter3D counter = new Counter3D(img, thr , minSize, maxSize, true, false);
        Object3D[] obj = (Object3D[]) counter.getObjectsList();
        // The Counter3D statistics table is shown as a side effect, before any of the other
        // analyses run.
        counter.showStatistics(true);
        return obj;
    }

    /**
     * Per-object mean of the centroid distances to every other object, shown in a table. An empty
     * array gives an empty result.
     */
    public float[] Mean_distall(Object3D[] obj) {
        // Row counter for the table; it moves in step with k, so row k holds object k.
        int index_table = 0; 
        int nbobj = obj.length;
        float dist[] = new float[nbobj];
        IJ.log("nb" + nbobj);
        
        for (int k = 0 ; k < nbobj ; k++) {
           dist[k]=0;
           for (int kk = 0 ; kk < nbobj ; kk++) {
            if (!(k==kk)) {
                dist[k]= dist[k] + Distance(obj[k],obj[kk]);
                IJ.log("1e" + k);
                IJ.log("1e" + kk);
                IJ.log("dist" + dist[k]);
            }
        }
            // Each object skips itself, so the sum covers nbobj-1 distances. With objects at x =
            // 0, 3 and 4, object 0 gets (3+4)/2 = 3.5. A single object gives 0/0, which is NaN in
            // float.
            dist[k] = dist[k]/(nbobj-1);
            IJ.log("dist moy" + dist[k]);
        }
        
        ResultsTable rtMeandistall = new ResultsTable();
        rtMeandistall.addColumns();
        rtMeandistall.addColumns();
        
        
        // Columns 1 and 2 are used because the two addColumns calls come first; column 1 receives
        // the 1-based object number k+1.
        rtMeandistall.setHeading(1, "Object3Dradius minimum");
        rtMeandistall.setHeading(2, "Mean of the distances to the others");

         for (int k = 0 ; k < nbobj ; k++) {
        rtMeandistall.incrementCounter();
        rtMeandistall.setValue(1, index_table, k+1);
        rtMeandistall.setValue(2, index_table,  dist[k]);
        index_table++;
         }
        rtMeandistall.show("Mean of the distances to the others for " + name);
        return dist;
    }

    /**
     * Euclidean distance between the two centroids, in the centroid's own units; centroids (0,0,0)
     * and (3,4,0) give 5. It is symmetric, so callers that loop over ordered pairs see each
     * distance twice.
     */
    public float Distance(Object3D obj1, Object3D obj2) {
        float dist = (float) Math.sqrt((obj1.centroid[0]-obj2.centroid[0])*(obj1.centroid[0]-obj2.centroid[0])+(obj1.centroid[1]-obj2.centroid[1])*(obj1.centroid[1]-obj2.centroid[1])+(obj1.centroid[2]-obj2.centroid[2])*(obj1.centroid[2]-obj2.centroid[2]));
        return dist;
    }

    /**
     * Smallest distance between any surface voxel of obj1 and any surface voxel of obj2, checking
     * every surface pair, so its cost grows with obj1.size times obj2.size.
     */
    public float Surfdist(Object3D obj1, Object3D obj2) {
        float dist_voxels = 0;
        // Starting bound: if either object has no surface voxel, or every pair is farther apart,
        // 10000 is returned.
        float dist_voxels_min = 10000;
        for (int j = 0; j < obj1.size; j++) {
            if (obj1.surf_voxels[j]) {
                for (int jj = 0; jj < obj2.size; jj++) {
                    if (obj2.surf_voxels[jj]) {
                        dist_voxels = (float) Math.sqrt((obj1.obj_voxels[j][0]-obj2.obj_voxels[jj][0])*(obj1.obj_voxels[j][0]-obj2.obj_voxels[jj][0])+(obj1.obj_voxels[j][1]-obj2.obj_voxels[jj][1])*(obj1.obj_voxels[j][1]-obj2.obj_voxels[jj][1])+(obj1.obj_voxels[j][2]-obj2.obj_voxels[jj][2])*(obj1.obj_voxels[j][2]-obj2.obj_voxels[jj][2]));
                        dist_voxels_min = Math.min(dist_voxels_min, dist_voxels);
                    }
                }
            }
        }
        return dist_voxels_min;
    }

    /**
     * Mean size in voxels: sizes 10 and 11 give 10.5. An empty array gives NaN.
     */
    public float Mean_sizes(Object3D[] obj) {
        int sum = 0;
        int nbobj = obj.length;
        for (int k = 0 ; k < nbobj ; k++) {
            sum = sum + obj[k].size;
        }
        // The cast comes before the division so it is done in float; integer division would turn
        // 21/2 into 10 instead of 10.5.
        float mean = (float) sum / nbobj;
        return mean;
    }

    /**
     * Returns the objects whose centroid distance d from (cx, cy, cz) satisfies rdmin < d <=
     * rdmax, a shell open on the inside and closed on the outside. With rdmin 0 and rdmax 1, a
     * centroid exactly at the centre (d = 0) is left out and one at d = 1 is kept.
     */
    public Object3D[] ReturnObjectsInSphere(Object3D[] obj, float rdmin, float rdmax, float cx, float cy, float cz) {
         // Sized for the case where every object matches, then copied into an array of exactly inc
         // elements below, so callers can use length as the count.
         Object3D[] obj_list1 = new Object3D[obj.length];
         int inc = 0;
         int nbobj = obj.length;
         IJ.log("nbobj" + nbobj);
         for (int k = 0; k<obj.length; k++) {
            float dist = (float) Math.sqrt((obj[k].centroid[0]-cx)*(obj[k].centroid[0]-cx)+(obj[k].centroid[1]-cy)*(obj[k].centroid[1]-cy)+(obj[k].centroid[2]-cz)*(obj[k].centroid[2]-cz));
                // The non-short-circuit & evaluates both tests, but the result is the same as &&.
                if ((dist<=rdmax) & (dist>rdmin)){
                    obj_list1[inc] = obj[k];
                    inc++;
                }
          
            }
        IJ.log("taille" + inc);
        Object3D[] obj_list2 = new Object3D[inc];
        for (int k = 0; k<inc; k++) {
            obj_list2[k] = obj_list1[k];
        }
        return obj_list2;
    }

    /**
     * Splits 0..rmax into contiguous shells of width inc_rd around (cx, cy, cz). Each row of the
     * result holds the inner radius, the outer radius and the centroid density, which is count
     * divided by shell volume; the table shows the raw count instead.
     */
    public float[][] HistogramWithinSphere(Object3D[] obj, float inc_rd, float cx, float cy, float cz, float rmax) {
        // 4/3·π, so volume_factor·(r2³ − r1³) is the shell volume.
        double volume_factor = 4.0 / 3.0 * Math.PI;
        float rlocmin = 0;
        float rlocmax = rlocmin + inc_rd;
        // The count of shells is truncated: rmax 100 with step 1 gives 100 shells, but rmax 10
        // with step 3 gives 3 shells covering 0..9, and the rest is dropped.
        int nb_interval = (int)(rmax / inc_rd);
        int index_table = 0; 
        float[][] HistSphere = new float[nb_interval][3];
        Object3D[] obj_list;
        float abc[]= new float[nb_interval];
        float ord[]= new float[nb_interval];
        
        ResultsTable rtInSphere = new ResultsTable();
        rtInSphere.addColumns();
        rtInSphere.addColumns();
        rtInSphere.addColumns();
        
        rtInSphere.setHeading(1, "radius minimum");
        rtInSphere.setHeading(2, "radius maximum");
        rtInSphere.setHeading(3, "number of Object3D within the area");
        
        
        
        while (index_table < nb_interval) {
            // Each shell scans the whole object list again, so the cost grows with shells times
            // objects.
            obj_list = ReturnObjectsInSphere(obj, rlocmin, rlocmax, cx, cy, cz);
            
            rtInSphere.incrementCounter();
            IJ.log("count" + rtInSphere.getCounter());
            rtInSphere.setValue(1, index_table, rlocmin);
            HistSphere[index_table][0] = rlocmin;
            rtInSphere.setValue(2, index_table, rlocmax);
            HistSphere[index_table][1] = rlocmax;
            abc[index_table] = rlocmax;
            rtInSphere.setValue(3, index_table, obj_list.length);
            if (obj_list.length > 0) {
                // Worked value: 3 centroids in the shell 1..2 have volume 4/3·π·(8−1) ≈ 29.32, so
                // the density is about 0.102.
                HistSphere[index_table][2] = (float) (obj_list.length/(volume_factor*(Math.pow(rlocmax,3)-Math.pow(rlocmin,3))));
            }
            else {
                HistSphere[index_table][2] = 0;
                }
                
            ord[index_table] = HistSphere[index_table][2];    
                
            index_table++;
            // The next shell starts where this one ended, so the shells neither overlap nor leave
            // gaps; with the half-open test in ReturnObjectsInSphere, each centroid falls in at
            // most one shell.
            rlocmin = rlocmax;
            rlocmax = rlocmin + inc_rd;
        }
        rtInSphere.show("Statistics counter within spheres for " + name);
        // The x values are the outer radii and the y values are the densities.
        Plot graph = new Plot("Histogramm of centroids within sphere", "radius of sphere", "density of objects", abc, ord);
        graph.show();
        return HistSphere;
    }

    /**
     * Counts pairwise centroid distances in bins of width interval from 0 up to distmax. Each
     * result row is the truncated lower bound, the truncated upper bound and the count; the dialog
     * defaults 200 and 10 give 20 bins.
     */
    public int[][] HistogramDistanceCentroid(Object3D[] obj, float interval, float distmax) {
        int nb_interval = (int)(distmax / interval);
        int index_table = 0;
        int[][] HistDC = new int[nb_interval][3];
        float [] abc = new float[nb_interval];
        float [] ord = new float[nb_interval];
      
        ResultsTable rtDistCentroid = new ResultsTable();
        rtDistCentroid.addColumns();
        rtDistCentroid.addColumns();
        rtDistCentroid.addColumns();
        
        
        rtDistCentroid.setHeading(1, "distance minimum");
        rtDistCentroid.setHeading(2, "distance maximum");
        rtDistCentroid.setHeading(3, "number of distances within this interval");

    for (int k = 0; k < nb_interval; k++) {
           
           float d1 = k * interval;
           // The bounds are truncated to int for the table and the result only; with interval 2.5,
           // bin 1 covers 2.5..5 but is stored as 2..5, while counting below still uses the exact
           // dist/interval.
           int d1b = (int) d1;
           HistDC[index_table][0] = d1b;
           float d2 = (1 + k) * interval;
            int d2b = (int) d2;
           HistDC[index_table][1] = d2b;
          
           abc[index_table] = d1b;
           rtDistCentroid.incrementCounter();
           rtDistCentroid.setValue(1, index_table, d1b);
           rtDistCentroid.setValue(2, index_table, d2b);
           // Every count starts at 0 so the loop below can add to the stored value through
           // getValue.
           rtDistCentroid.setValue(3, index_table, 0);
           
           index_table++;
       }
        float dist;
        for (int k = 0; k < obj.length; k++) {
            // Both (k, kk) and (kk, k) are visited, so every unordered pair is counted twice and
            // the counts sum to n·(n−1) when all distances fall inside range.
            for (int kk = 0; kk < obj.length; kk++) {
                if (!(k == kk)) {
                    dist = Distance(obj[k],obj[kk]);
                    // Truncation picks the bin: distance 25 with interval 10 gives bin 2, covering
                    // 20..30. A distance equal to nb_interval·interval lands one past the last
                    // bin.
                    index_table = (int) (dist / interval);
                    // distances beyond distmax are not counted
                    if (index_table < nb_interval) {
                        rtDistCentroid.setValue(3, index_table, rtDistCentroid.getValue(3, index_table) + 1);
                        HistDC[index_table][2] += 1;
                        ord[index_table] += 1;
                    }
                }
            }
        }
        
        
        rtDistCentroid.show("Statistics counter distances between centroid for " + name);
        Plot graph = new Plot(" Distances between centroids"," t "," t ", abc, ord);
        graph.show();
        return HistDC;
    }

    /**
     * K-means on centroids. The first km objects seed the clusters, so unless 1 <= km <= obj.length
     * it shows an error and returns null.
     */
    public int[] KMeans(Object3D[] obj, int km) {
        if (km < 1 || km > obj.length) {
            IJ.error("The number of clusters must be between 1 and the number of objects");
            return null;
        }
        // One 0-based cluster label per object; Java zero-fills it, so objects not yet assigned
        // start in cluster 0.
        int[] cluster = new int[obj.length];
        float[][] clust_centroid = new float[km][3];
        float dist, dist_min;
        float x_centroid, y_centroid, z_centroid;
        int count_pts;
        float cxx, cyy, czz;
        boolean move = true;
        
        ResultsTable rtCluster = new ResultsTable();
        rtCluster.addColumns();
        rtCluster.addColumns();
        
        
        rtCluster.setHeading(1, "Owns to the cluster");
        rtCluster.setHeading(2, "Distance to the centroid of cluster");

        
        
        // Object j seeds cluster j: it gets label j and its centroid becomes the starting centre.
        for (int j=0; j<km; j++) {                    
            cluster[j] = j;
            
            cxx = obj[j].centroid[0];
            cyy = obj[j].centroid[1];
            czz = obj[j].centroid[2];
            IJ.log(cxx + " " + cyy + " " +czz);
            
            clust_centroid[j][0] = cxx;
            clust_centroid[j][1] = cyy;
            clust_centroid[j][2] = czz;
            
        }
        
        // Each remaining object goes to its nearest seed. dist_min starts at centre 0, matching
        // the default label 0, and the strict < leaves ties with the lower-numbered cluster.
        for (int i = km; i < obj.length; i++) {
            
            dist_min = (float)Math.sqrt((obj[i].centroid[0]-clust_centroid[0][0]) * (obj[i].centroid[0]-clust_centroid[0][0]) + (obj[i].centroid[1]-clust_centroid[0][1]) * (obj[i].centroid[1]-clust_centroid[0][1]) + (obj[i].centroid[2]-clust_centroid[0][2]) * (obj[i].centroid[2]-clust_centroid[0][2]));
            
            
            for (int j = 0; j < km; j++) {
                dist = (float)Math.sqrt((obj[i].centroid[0]-clust_centroid[j][0]) * (obj[i].centroid[0]-clust_centroid[j][0]) + (obj[i].centroid[1]-clust_centroid[j][1]) * (obj[i].centroid[1]-clust_centroid[j][1]) + (obj[i].centroid[2]-clust_centroid[j][2]) * (obj[i].centroid[2]-clust_centroid[j][2]));
                if (dist < dist_min) {
                    cluster[i] = j;
                    dist_min = dist;
                }
            }
        }
        
        
        
        // Alternates a mean update of every centre with a reassignment pass. move turns true only
        // when some object finds a strictly nearer centre, so the loop stops once a full pass
        // changes no label.
        while (move) {
            move = false;
            for (int j = 0; j < km; j++) {
                 x_centroid = 0;
                 y_centroid = 0;
                 z_centroid = 0;
                 count_pts = 0;
                        
                for (int i = 0; i < obj.length; i++) {
                    
                    if (cluster[i] == j) {
                        x_centroid += obj[i].centroid[0];
                        y_centroid += obj[i].centroid[1];
                        z_centroid += obj[i].centroid[2];
                        count_pts++;
                    }
                }
                
                // A cluster with no members keeps its previous centre, which also avoids dividing
                // by zero.
                if (count_pts > 0) {
                    clust_centroid[j][0] = x_centroid / count_pts;
                    clust_centroid[j][1] = y_centroid / count_pts;
                    clust_centroid[j][2] = z_centroid / count_pts;
                }
                count_pts = 0;
                IJ.log("cluster:" + j);
                IJ.log("cluster cx: " + clust_centroid[j][0]) ;
                IJ.log("cluster cy: " + clust_centroid[j][1]) ;
                IJ.log("cluster cz: " + clust_centroid[j][2]) ;
            }
           
            for (int i = 0; i < obj.length; i++){
                // The search starts from the object's current centre, so an object moves only to a
                // strictly closer one; a tie cannot bounce it between clusters and keep the loop
                // running.
                dist_min = (float)Math.sqrt((obj[i].centroid[0]-clust_centroid[cluster[i]][0]) * (obj[i].centroid[0]-clust_centroid[cluster[i]][0]) + (obj[i].centroid[1]-clust_centroid[cluster[i]][1]) * (obj[i].centroid[1]-clust_centroid[cluster[i]][1]) + (obj[i].centroid[2]-clust_centroid[cluster[i]][2]) * (obj[i].centroid[2]-clust_centroid[cluster[i]][2]));
                
                for (int j = 0; j < km; j++) {
                    dist = (float)Math.sqrt((obj[i].centroid[0]-clust_centroid[j][0]) * (obj[i].centroid[0]-clust_centroid[j][0]) + (obj[i].centroid[1]-clust_centroid[j][1]) * (obj[i].centroid[1]-clust_centroid[j][1]) + (obj[i].centroid[2]-clust_centroid[j][2]) * (obj[i].centroid[2]-clust_centroid[j][2]));
                    if (dist < dist_min) {
                        move = true;
                        dist_min = dist;
                        cluster[i] = j;
                    }
                }
            }
        }
        
        for (int i = 0; i < obj.length; i++) {
            rtCluster.incrementCounter();
            // The table shows cluster numbers from 1, while the returned array and the drawn
            // labels count from 0.
            rtCluster.setValue(1, i, cluster[i]+1);
            dist = (float)Math.sqrt((obj[i].centroid[0]-clust_centroid[cluster[i]][0]) * (obj[i].centroid[0]-clust_centroid[cluster[i]][0]) + (obj[i].centroid[1]-clust_centroid[cluster[i]][1]) * (obj[i].centroid[1]-clust_centroid[cluster[i]][1]) + (obj[i].centroid[2]-clust_centroid[cluster[i]][2]) * (obj[i].centroid[2]-clust_centroid[cluster[i]][2]));
            rtCluster.setValue(2, i, dist);
            IJ.log("i:" + i);
            IJ.log("cluster i:" + cluster[i]);
            IJ.log("obj cx: " + (obj[i].centroid[0])) ;
            IJ.log("obj cy: " + (obj[i].centroid[1])) ;
            IJ.log("obj cz: " + (obj[i].centroid[2])) ;
            IJ.log("cluster cx: " + clust_centroid[cluster[i]][0]) ;
            IJ.log("cluster cy: " + clust_centroid[cluster[i]][1]) ;
            IJ.log("cluster cz: " + clust_centroid[cluster[i]][2]) ;
           
        }

        rtCluster.show("Repartition in clusters " + name);
        
        // The label stack has the same size as img, so every centroid coordinate maps to a voxel
        // of it.
        ObjectCreator3D circle = new ObjectCreator3D(img.getWidth(),img.getHeight(),img.getStackSize());
        for (int i = 0; i < obj.length; i++) {
            
            int ix = (int) (obj[i].centroid[0]);
            int iy = (int) (obj[i].centroid[1]);
            int iz = (int) (obj[i].centroid[2]);
            // A ball of radius 3 is drawn at each centroid with grey value 60·(cluster+1), so
            // clusters 0, 1 and 2 get 60, 120 and 180.
            circle.createEllipsoid(ix,iy,iz,3,3,3,60*(cluster[i]+1),false);
            
        }
        new ImagePlus("clusters.tif",circle.getStack()).show();
       
        // The labels below are drawn on whichever image is current once the cluster stack has been
        // shown.
        ImagePlus imp = WindowManager.getCurrentImage();
        
        
         for (int i = 0; i < km; i++) {
            
            
            int ix = (int) (clust_centroid[i][0]);
            int iy = (int) (clust_centroid[i][1]);
            int iz = (int) (clust_centroid[i][2]);
            circle.createEllipsoid(ix,iy,iz,1,1,1,500,true);
            // ImageJ slice numbers start at 1, so z is shifted by one to pick the slice.
            imp.setSlice(iz+1);
            ImageProcessor ip = imp.getProcessor(); 
            // Centres are written with value 1 as "c" and their 0-based cluster index.
            ip.setValue(Math.pow(2,0));
            ip.setFont(new Font("Arial", Font.BOLD, 12));
            ip.drawString("c"+i,ix,iy);
         }
         
        for (int i = 0; i < obj.length; i++) {
            
            // Object labels are offset one pixel right and down from the centroid and written with
            // value 32.
            int ix = (int) (obj[i].centroid[0])+1;
            int iy = (int) (obj[i].centroid[1])+1;
            int iz = (int) (obj[i].centroid[2]);
            imp.setSlice(iz+1);
            ImageProcessor ip = imp.getProcessor(); 
            ip.setValue(Math.pow(2,5));
            ip.setFont(new Font("Arial", Font.BOLD, 12));
            ip.drawString("" + cluster[i],ix,iy);
         }
         
         
         imp.show();
        
        return cluster;
    }

    /**
     * All the work happens inside setupGUI; run only returns early if it reports failure.
     */
    public void run(String arg) {
        if (!setupGUI(arg))
            return;
    }

    /**
     * Shows the dialog, validates the current image, then runs each analysis that was ticked; it
     * returns false on cancel, on a missing image, on a single-slice image, or on a type other
     * than 8- or 16-bit grey.
     */
    public boolean setupGUI(String arg) {
        float interval_dist = 10;
        float dist_max = 200;
        float cx = 0;
        float cy = 0;
        float cz = 0;
        float rad_max = 100;
        float inc_rad_spheres = 1;
        boolean hist_distall_choice = true;
        boolean hist_spheres_choice = true;
        boolean mean_dist_choice = true;
        boolean clust_choice = true;
        int nb_clust = 2;

        GenericDialog gd = new GenericDialog("StatisticsObjects3D");
        
        gd.addMessage("Statistics for the group of objects :");
        gd.addCheckbox("Mean of the distances  between an Objects3D to the others", mean_dist_choice);
       
        gd.addMessage("Interval to gather together the distances");
        gd.addMessage("Histogramms which describes the repartition of distances between all the object3D:");
        gd.addCheckbox("Repartition of distances between all the object3D :", hist_distall_choice);
        // The third argument of addNumericField is the number of decimal places shown.
        gd.addNumericField("Interval between ", interval_dist, 10);
        gd.addNumericField("Distance max to considerate", dist_max, 200);
        
        gd.addCheckbox("Repartition of Objects3D included in differents spheres :",hist_spheres_choice );
        gd.addMessage("Coordinates of the center of the spheres :");
        gd.addNumericField("x", cx, 0);
        gd.addNumericField("y", cy, 0);
        gd.addNumericField("z", cz, 0);
        gd.addNumericField("Radius maximum", rad_max, 50);
        gd.addNumericField("Step to increment the differents radius", inc_rad_spheres, 1);
        gd.addMessage("");
        
        gd.addMessage("Repartition of the Objects3D:");
        gd.addCheckbox("Clusters of Objects3D", clust_choice);
        gd.addNumericField("Number of cluster", nb_clust, 2);
            
        gd.showDialog();
        if (gd.wasCanceled())
            return false;
        // The getNext calls must follow the exact order in which the checkboxes and numeric fields
        // were added, or values land in the wrong variables.
        mean_dist_choice = gd.getNextBoolean(); 

        hist_distall_choice = gd.getNextBoolean();
        interval_dist = (float) gd.getNextNumber();
        dist_max = (float) gd.getNextNumber();
        
        hist_spheres_choice = gd.getNextBoolean(); 
        cx = (float) gd.getNextNumber();
        cy = (float) gd.getNextNumber();
        cz = (float) gd.getNextNumber();
        rad_max = (float) gd.getNextNumber();
        inc_rad_spheres = (float) gd.getNextNumber();
        
        clust_choice  = gd.getNextBoolean();
        // The number is truncated to int; KMeans itself rejects values below 1 or above the object
        // count.
        nb_clust = (int) gd.getNextNumber();
        
        //--------------------------------------------------------------------- Loading image
        img = WindowManager.getCurrentImage();
        if (img == null) {
            IJ.noImage();
            return false;
        }
        name = img.getTitle();
        if (img.getStackSize() == 1) {
            IJ.error("Stack required");
            return false;
        }
        else if ((img.getType() != ImagePlus.GRAY8) && (img.getType() != ImagePlus.GRAY16)) {
            IJ.error("8 or 16 bit greyscale image required");
            return false;
        }
        // The threshold 1 and the size range 10..150000 are fixed here and do not come from the
        // dialog.
        Object3D[] objet = GetListofObjects(img, 1, 10, 150000);
        
        if (mean_dist_choice)
            Mean_distall(objet);
        if (hist_distall_choice)
            HistogramDistanceCentroid(objet, interval_dist, dist_max);
        if (hist_spheres_choice)
            HistogramWithinSphere(objet , inc_rad_spheres, cx, cy, cz, rad_max);
        if (clust_choice)
            KMeans(objet,nb_clust);
    
        return true;
    }
}
